package org.torsanor.moma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.torsanor.moma.stubs.MomaAgentServer;

// Runs the program as MomaApp.main starts it, against the stand-in MOMA agent on a free loopback port.
public class MomaAppTest
{
    static final String NETWORK = "stubs/network.txt";
    static MomaFrame frame;

    @BeforeClass
    public static void startAgentAndProgram() throws Exception
    {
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
        agent.setDaemon(true);
        agent.start();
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
        MomaApp.main(new String[] {"-oaa_connect", "tcp(localhost," + port + ")"});
        frame = (MomaFrame) momaFrames().get(0);
    }

    @Test
    public void startShowsTheAgentsMutableGenes() throws Exception
    {
        List<String> mutable = networkLine("mutable ");
        assertTrue(frame.isShowing());
        for (int i = 0; i < frame.geneComboBox.length; i++)
        {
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
        System.setOut(new PrintStream(printed, true));
        try
        {
            MomaApp.main(new String[] {"-oaa_connect", "tcp(localhost," + freePort() + ")"});
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Couldn't connect to facilitator"));
        assertEquals(1, momaFrames().size());
    }

    static List<Frame> momaFrames()
    {
        List<Frame> frames = new ArrayList<Frame>(Arrays.asList(Frame.getFrames()));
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
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }
}
