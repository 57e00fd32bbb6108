/*
 * Starts the client: main connects to the OAA facilitator, registers, and asks the agent two
 * questions, one for the mutable genes and one for the flux names with the growth flux index. The
 * answers fill vectors that the constructor hands to MomaFrame along with the same LibOaa
 * connection, which the frame reuses for every later computation. If any step fails, main prints a
 * message and returns before any window is created.
 */
package org.torsanor.moma;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.com.LibComTcpProtocol;
import com.sri.oaa2.icl.IclInt;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclUtils;
import com.sri.oaa2.lib.LibOaa;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.UIManager;

public class MomaApp
{

    /**
     * While this stays false the constructor calls validate rather than pack, so the frame keeps
     * the 440x420 size set in MomaFrame.
     */
    boolean packFrame = false;

    public MomaApp(Vector geneNames, Vector geneNumbers, Vector prettyNames, int growthFluxNumber, LibOaa oaa)
    {
        MomaFrame frame = new MomaFrame(geneNames, geneNumbers, prettyNames,
                growthFluxNumber, oaa);
        if (packFrame)
            frame.pack();
        else
            frame.validate();

        //Center the window.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The dimensions used here are capped at the screen size so that an oversized window is
        // placed at 0,0 rather than at a negative offset. For a 1280x800 screen and a 440x420
        // frame, the location is (420, 190).
        Dimension window = frame.getSize();
        if (window.height > screenSize.height)
            window.height = screenSize.height;
        if (window.width > screenSize.width)
            window.width = screenSize.width;
        frame.setLocation((screenSize.width - window.width) / 2,
                (screenSize.height - window.height) / 2);
        frame.setVisible(true);
    }


    public static void main(String args[])
    {
        Vector prettyNames = new Vector();
        Vector geneNames = new Vector();
        Vector geneNumbers = new Vector();
        // This value is replaced by the gene-name query, and MomaFrame uses it as a row index into
        // the flux lists.
        int growthFluxNumber = -1;
        IclList mutableList;
        IclList mutableNames;
        IclList momaFluxes;
        IclList solutions = null;
        IclStruct iclStruct;

        try
        {
            LibOaa oaa = new LibOaa(new LibCom(new LibComTcpProtocol(), args));
            if (!oaa.getComLib().comConnect("parent",
                    IclUtils.icl("tcp(Host,Port)"),
                    (IclList) IclUtils.icl("[]")))
            {
                System.out.println("Couldn't connect to facilitator");
                return;
            }

            if (!oaa.oaaRegister("parent", "momaClient",
                    IclUtils.icl("[]"), (IclList) IclUtils.icl("[]")))
            {
                System.out.println("Could not register");
                return;
            }

            oaa.oaaReady(true);

            // get the list of mutable genes from the OAA agent

            solutions = new IclList();
            if (oaa.oaaSolve(IclUtils.icl("moma_mutable_genes(Numbers,Names)"), new IclList(), solutions))
            {
                // Only the first solution is used. Term 0 holds the gene numbers and term 1 holds
                // the matching display names.
                iclStruct = (IclStruct)solutions.getTerm(0);
                mutableList = (IclList)iclStruct.getTerm(0);
                mutableNames = (IclList)iclStruct.getTerm(1);

                // The loop runs over the names list, so the numbers list must have at least as
                // many entries. prettyNames[i] and geneNumbers[i] describe the same gene, and
                // MomaFrame depends on that alignment to turn a combo box choice back into a
                // number.
                for (int i = 0; i < mutableNames.size(); i++)
                {
                    prettyNames.add(((IclStr)mutableNames.getTerm(i)).toString());
                    geneNumbers.add(new Integer(((IclInt)mutableList.getTerm(i)).toInt()));
                }
            }
            else
            {
                System.err.println("unable to obtain a list of mutable genes from " +
                        "the MOMA OAA agent! Make sure the agent is running.");
                return;
            }

            // get an array of genes names from the agent

            solutions = new IclList();
            if (oaa.oaaSolve(IclUtils.icl("moma_gene_names(Names,GrowthFluxNumber)"), new IclList(), solutions))
            {
                iclStruct = (IclStruct) solutions.getTerm(0);
                momaFluxes = (IclList) iclStruct.getTerm(0);
                growthFluxNumber = ((IclInt) iclStruct.getTerm(1)).toInt();

                for (int i = 0; i < momaFluxes.size(); i++)
                {
                    // The size of geneNames sets the length that every flux list returned by the
                    // moma query must have.
                    geneNames.add(((IclStr)momaFluxes.getTerm(i)).toUnquotedString());
                }
            }
            else
            {
                System.err.println("unable to obtain a list of gene names from " +
                        "the MOMA OAA agent! Make sure the agent is running.");
                return;
            }

            // The look and feel is set before the frame is built so that its components are
            // created with it.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            new MomaApp(geneNames, geneNumbers, prettyNames,
                    growthFluxNumber, oaa);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
