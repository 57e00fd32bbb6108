/*
 * Starts the MOMA agent server from MomaAgentServer on a free loopback port in a background
 * thread, waits until it accepts connections, then runs MomaApp.main against it and keeps the
 * first showing "Moma" frame in a static field that every test shares. Tests drive that frame's
 * controls on the Swing event thread through compute and dialogAfter, then compare what it shows
 * with the same network file the agent computes on. Because the frame is shared, a value one test
 * leaves in a field can still be there for the next: compute resets only the first gene box and
 * the isozyme box.
 */
package org.torsanor.moma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.torsanor.moma.stubs.MomaAgentServer;

// Runs the program as MomaApp.main starts it, against the stand-in MOMA agent on a free loopback port.
public class MomaAppTest
{
    /**
     * A relative path, resolved against the working directory; the agent and the expected values
     * both read it.
     */
    static final String NETWORK = "stubs/network.txt";
    static MomaFrame frame;

    @BeforeClass
    public static void startAgentAndProgram() throws Exception
    {
        // freePort has already closed its socket, so the port is only likely still free when the
        // agent binds it.
        int port = freePort();
        Thread agent = new Thread(() ->
        {
            try
            {
                MomaAgentServer.main(new String[] {Integer.toString(port), NETWORK});
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        });
        // MomaAgentServer.main loops on accept forever, so a daemon thread keeps it from holding
        // the JVM open after the tests.
        agent.setDaemon(true);
        agent.start();
        // The catch throws once tries reaches 101, so there are 102 attempts and 101 sleeps, about
        // 10 seconds in all; each probe socket is closed at once.
        for (int tries = 0; ; tries++)
        {
            try (Socket probe = new Socket("localhost", port))
            {
                break;
            }
            catch (IOException e)
            {
                if (tries > 100)
                    throw e;
                Thread.sleep(100);
            }
        }
        // The facilitator address is passed as the ICL term tcp(localhost,port).
        MomaApp.main(new String[] {"-oaa_connect", "tcp(localhost," + port + ")"});
        // get(0) throws if main returned without a showing "Moma" frame.
        frame = (MomaFrame) momaFrames().get(0);
    }

    @Test
    public void startShowsTheAgentsMutableGenes() throws Exception
    {
        List<String> mutable = networkLine("mutable ");
        assertTrue(frame.isShowing());
        for (int i = 0; i < frame.geneComboBox.length; i++)
        {
            // Index 0 of each box holds one extra entry ahead of the genes, which must follow from
            // index 1 in the file's order.
            assertEquals(mutable.size() + 1, frame.geneComboBox[i].getItemCount());
            for (int j = 0; j < mutable.size(); j++)
                assertEquals(mutable.get(j), frame.geneComboBox[i].getItemAt(j + 1));
        }
    }

    @Test
    public void startWithoutFacilitatorOpensNoWindow() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Stdout is captured to find the message and restored in finally even if main throws.
        System.setOut(new PrintStream(printed, true));
        try
        {
            // A fresh free port has nothing listening, so the connection must fail.
            MomaApp.main(new String[] {"-oaa_connect", "tcp(localhost," + freePort() + ")"});
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Couldn't connect to facilitator"));
        // Still exactly one: the frame from setup, with no new window.
        assertEquals(1, momaFrames().size());
    }

    @Test
    public void computeShowsGrowthAndIsozymeFlagMatters() throws Exception
    {
        double[] alone = compute("pfkA", false);
        double[] withIsozyme = compute("pfkA", true);
        // Without isozymes the pfkA knockout must leave FBA growth equal to wild type within 1e-6,
        // and with them growth must drop.
        assertEquals(alone[0], alone[1], 1e-6);
        assertTrue(withIsozyme[1] < withIsozyme[0] - 1e-6);
        for (double[] growth : new double[][] {alone, withIsozyme})
        {
            assertTrue(growth[0] > 0);
            // FBA and MOMA growth may never exceed wild-type growth.
            assertTrue(growth[1] <= growth[0] + 1e-6 && growth[2] <= growth[0] + 1e-6);
        }
    }

    @Test
    public void showAllFluxesListsEveryFlux() throws Exception
    {
        double[] growth = compute("pgi", true);
        SwingUtilities.invokeAndWait(frame.showFluxesButton::doClick);
        assertTrue(frame.fluxesFrame.isShowing());
        List<String> fluxes = Files.readAllLines(Paths.get(NETWORK));
        fluxes.removeIf(line -> !line.startsWith("flux "));
        // One table row for each "flux " line.
        assertEquals(fluxes.size(), frame.fluxesFrame.fluxTable.getRowCount());
        String growthName = networkLine("growth ").get(0);
        for (int row = 0; row < fluxes.size(); row++)
        {
            if (frame.fluxesFrame.fluxTable.getValueAt(row, 0).equals(growthName))
            {
                for (int column = 1; column <= 3; column++)
                    assertEquals(growth[column - 1], (Double) frame.fluxesFrame.fluxTable.getValueAt(row, column), 0);
                return;
            }
        }
        throw new AssertionError("no growth row");
    }

    @Test
    public void errorsShowADialogAndKeepTheResults() throws Exception
    {
        double[] growth = compute("pgi", true);
        frame.glucoseInputField.setText("ten");
        // "ten" is not a number, so the dialog title must be "Input error".
        assertEquals("Input error", dialogAfter(frame.calculateButton)[0]);
        frame.glucoseInputField.setText("10");
        frame.geneComboBox[0].setSelectedItem("gapA");
        assertTrue(dialogAfter(frame.calculateButton)[1].startsWith("A solution cannot be found"));
        // After the failed run the labels must still show the pgi results from the start of this
        // test.
        assertEquals(growth[0], Double.parseDouble(frame.wtGrowthFluxValue.getText()), 0);
        assertEquals(growth[1], Double.parseDouble(frame.fbaGrowthFluxValue.getText()), 0);
    }

    // the wild type, FBA and MOMA growth shown once gene is mutated
    static double[] compute(String gene, boolean isozymes) throws Exception
    {
        // Selection, checkbox and click run in order in one event-thread task; the labels are read
        // after it returns, so the test relies on the click having updated them by then.
        SwingUtilities.invokeAndWait(() ->
        {
            frame.geneComboBox[0].setSelectedItem(gene);
            frame.mutateIsozymes.setSelected(isozymes);
            frame.calculateButton.doClick();
        });
        return new double[] {Double.parseDouble(frame.wtGrowthFluxValue.getText()),
                Double.parseDouble(frame.fbaGrowthFluxValue.getText()),
                Double.parseDouble(frame.momaGrowthFluxValue.getText())};
    }

    // clicks button, then reads the title and message of the modal dialog it opens and closes it
    static String[] dialogAfter(JButton button) throws Exception
    {
        // invokeLater, because a modal dialog blocks the click until closed; the loop below polls
        // for it instead.
        SwingUtilities.invokeLater(button::doClick);
        for (int tries = 0; tries < 100; tries++)
        {
            for (Window window : Window.getWindows())
            {
                if (window instanceof JDialog && window.isShowing())
                {
                    JDialog dialog = (JDialog) window;
                    // The cast throws if the dialog's first component is not a JOptionPane.
                    JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
                    String[] shown = {dialog.getTitle(), pane.getMessage().toString()};
                    // Disposing ends the modal dialog, which lets the pending click finish.
                    SwingUtilities.invokeAndWait(dialog::dispose);
                    return shown;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    static List<Frame> momaFrames()
    {
        // Copied into an ArrayList because the fixed-size Arrays.asList list cannot have elements
        // removed.
        List<Frame> frames = new ArrayList<Frame>(Arrays.asList(Frame.getFrames()));
        // getFrames can also list hidden or disposed frames, so only showing frames titled exactly
        // "Moma" are kept.
        frames.removeIf(f -> !f.getTitle().equals("Moma") || !f.isShowing());
        return frames;
    }

    static List<String> networkLine(String start) throws IOException
    {
        for (String line : Files.readAllLines(Paths.get(NETWORK)))
        {
            if (line.startsWith(start))
                return Arrays.asList(line.substring(start.length()).trim().split("\\s+"));
        }
        throw new AssertionError("no line " + start);
    }

    static int freePort() throws IOException
    {
        // Port 0 lets the system pick a free port, and the socket is closed on return.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }
}
