/*
 * Main window: it collects up to eight genes to mutate, an isozyme flag and three nutrient uptake
 * rates, sends them as one moma query over the shared LibOaa connection, and shows the growth flux
 * for wild type, FBA and MOMA. localInit builds the gene combo boxes, the nutrient fields and the
 * result labels, and the labels stay disabled until a result arrives. The Compute button runs
 * calculateButton_actionPerformed, which checks the input, queries the agent and passes the three
 * flux lists to reportResults. reportResults fills in the labels and gives a full table model to
 * the detail window opened by the all fluxes button.
 */
package org.torsanor.moma;

import com.sri.oaa2.icl.IclFloat;
import com.sri.oaa2.icl.IclInt;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.lib.LibOaa;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

public class MomaFrame extends JFrame
{
    JPanel contentPane;
    JCheckBox mutateIsozymes = new JCheckBox();
    JPanel inputPanel = new JPanel();
    JPanel mutatedGenes = new JPanel();
    TitledBorder inputsBorder;
    JPanel nutrientPanel = new JPanel();
    GridLayout nutrientLayout = new GridLayout();
    JLabel glucoseLabel = new JLabel();
    JTextField glucoseInputField = new JTextField();
    JLabel oxygenLabel = new JLabel();
    JTextField oxygenInputField = new JTextField();
    JLabel nitrogenLabel = new JLabel();
    JTextField nitrogenInputField = new JTextField();
    GridLayout genesLayout = new GridLayout();
    TitledBorder genesBorder;
    TitledBorder nutrientBorder;
    JButton calculateButton = new JButton();
    JPanel outputPanel = new JPanel();
    TitledBorder resultsBorder;
    BorderLayout borderLayout = new BorderLayout();
    JPanel resultsPanel = new JPanel();
    JLabel growthFluxLabel = new JLabel();
    GridLayout resultsLayout = new GridLayout();
    JLabel wtLabel = new JLabel();
    JLabel momaLabel = new JLabel();
    JLabel fbaLabel = new JLabel();
    JLabel fbaGrowthFluxValue = new JLabel();
    JLabel wtGrowthFluxValue = new JLabel();
    JLabel momaGrowthFluxValue = new JLabel();
    JButton showFluxesButton = new JButton();
    /**
     * This window is created once with the frame and reused. reportResults replaces its model, and
     * the all fluxes button only shows it or brings it to the front.
     */
    DetailedFrame fluxesFrame = new DetailedFrame();
    FlowLayout flowLayout = new FlowLayout();
    GridBagLayout gridBagLayout = new GridBagLayout();
    /**
     * There are eight gene slots, and genesLayout is set to eight rows to match. The calculate
     * handler reads every box in the array.
     */
    JComboBox[] geneComboBox = new JComboBox[8];
    LibOaa oaa;
    /**
     * These are the flux names, which become the row labels of the detail table. Their count is
     * the length that each returned flux list must have.
     */
    Vector gNames;
    /**
     * The gene numbers line up with the names passed in, which is the combo box index minus one.
     */
    Vector gNumbers;
    Vector gPrettyNames;
    int growthFluxNumber;

    static final String[] tableHeaders = {"Flux Name", "Wild Type", "FBA", "MOMA"};

    //Construct the frame
    public MomaFrame(Vector gNames, Vector gNumbers, Vector gPrettyNames,
                     int growthFluxNumber, LibOaa oaa)
    {
        this.oaa = oaa;
        // The names are placed behind a leading blank entry, so combo index 0 means no gene and
        // index k selects gNumbers.get(k - 1).
        this.gPrettyNames = new Vector();
        this.gPrettyNames.add("");
        this.gPrettyNames.addAll(gPrettyNames);
        this.gNumbers = gNumbers;
        this.gNames = gNames;
        this.growthFluxNumber = growthFluxNumber;

        // This is needed for processWindowEvent to receive window events, because no window
        // listener is registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try
        {
            localInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void localInit() throws Exception
    {
        // Every box lists the same names and starts on the blank first entry.
        for (int i = 0; i < geneComboBox.length; i++)
        {
            geneComboBox[i] = new JComboBox(gPrettyNames);
        }
        contentPane = (JPanel) this.getContentPane();
        genesBorder = new TitledBorder("");
        nutrientBorder = new TitledBorder("");
        resultsBorder = new TitledBorder("");
        // The default uptake rates are glucose 10, oxygen 20 and nitrogen 100.
        nitrogenInputField.setText("100");
        nitrogenLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nitrogenLabel.setText("Nitrogen ");
        oxygenInputField.setText("20");
        oxygenLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        oxygenLabel.setText("Oxygen ");
        glucoseInputField.setText("10");
        glucoseLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        glucoseLabel.setText("Glucose ");
        nutrientLayout.setRows(3);
        nutrientLayout.setColumns(2);
        nutrientLayout.setHgap(1);
        nutrientLayout.setVgap(1);
        nutrientPanel.setLayout(nutrientLayout);
        inputsBorder = new TitledBorder("");
        contentPane.setLayout(borderLayout);
        this.setSize(new Dimension(440, 420));
        this.setTitle("Moma");
        mutateIsozymes.setSelected(true);
        mutateIsozymes.setText("mutate Isozymes");
        inputPanel.setLayout(gridBagLayout);
        mutatedGenes.setBorder(genesBorder);
        mutatedGenes.setToolTipText("genes to be mutate");
        mutatedGenes.setLayout(genesLayout);
        inputPanel.setBorder(inputsBorder);
        nutrientPanel.setBorder(nutrientBorder);
        genesLayout.setRows(8);
        genesLayout.setColumns(1);
        genesLayout.setVgap(3);
        inputsBorder.setTitle("inputs");
        genesBorder.setTitle("Genes to mutate");
        nutrientBorder.setTitle("Nutrient uptake");
        calculateButton.setText("Compute MOMA");
        calculateButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                calculateButton_actionPerformed(e);
            }
        });
        outputPanel.setBorder(resultsBorder);
        outputPanel.setLayout(flowLayout);
        resultsBorder.setTitle("results");
        growthFluxLabel.setText("Growth flux: ");
        resultsPanel.setLayout(resultsLayout);
        resultsLayout.setRows(2);
        resultsLayout.setColumns(3);
        resultsLayout.setHgap(7);
        resultsLayout.setVgap(2);
        wtLabel.setText("WildType");
        momaLabel.setText("MOMA");
        fbaLabel.setText("FBA");
        fbaGrowthFluxValue.setText("");
        wtGrowthFluxValue.setText("");
        momaGrowthFluxValue.setText("");
        // The result labels and the all fluxes button start disabled, and reportResults enables
        // them once a result is accepted.
        fbaGrowthFluxValue.setEnabled(false);
        wtGrowthFluxValue.setEnabled(false);
        momaGrowthFluxValue.setEnabled(false);
        showFluxesButton.setEnabled(false);
        growthFluxLabel.setEnabled(false);
        wtLabel.setEnabled(false);
        momaLabel.setEnabled(false);
        fbaLabel.setEnabled(false);
        showFluxesButton.setToolTipText("show all fluxes");
        showFluxesButton.setText("all fluxes");
        showFluxesButton.setEnabled(false);
        showFluxesButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showFluxesButton_actionPerformed(e);
            }
        });
        nutrientPanel.add(glucoseLabel, null);
        nutrientPanel.add(glucoseInputField, null);
        nutrientPanel.add(oxygenLabel, null);
        nutrientPanel.add(oxygenInputField, null);
        nutrientPanel.add(nitrogenLabel, null);
        nutrientPanel.add(nitrogenInputField, null);
        // In the inputPanel grid, the gene column spans rows 0 to 2 in column 0. The isozyme box,
        // the nutrient panel and the Compute button sit in column 1 at rows 0, 1 and 2.
        inputPanel.add(mutatedGenes,
                new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0
                        , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 61, 0));
        inputPanel.add(calculateButton,
                new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                        , GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 39, 43));
        inputPanel.add(nutrientPanel,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
                        , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 49, 17));
        for (int i = 0; i < geneComboBox.length; i++)
        {
            mutatedGenes.add(geneComboBox[i], null);
        }
        inputPanel.add(mutateIsozymes,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                        , GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 44, 12));
        contentPane.add(inputPanel, BorderLayout.NORTH);
        contentPane.add(outputPanel, BorderLayout.CENTER);
        // resultsPanel is a 2x3 grid that fills row by row, so the WildType, FBA and MOMA headers
        // sit above their matching value labels.
        resultsPanel.add(wtLabel, null);
        resultsPanel.add(fbaLabel, null);
        resultsPanel.add(momaLabel, null);
        resultsPanel.add(wtGrowthFluxValue, null);
        resultsPanel.add(fbaGrowthFluxValue, null);
        resultsPanel.add(momaGrowthFluxValue, null);
        outputPanel.add(growthFluxLabel, null);
        outputPanel.add(resultsPanel, null);
        outputPanel.add(showFluxesButton, null);
    }

    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e)
    {
        super.processWindowEvent(e);
        // Closing this window ends the JVM, which also closes the detail window. Closing the
        // detail window only hides it, because it keeps the default close operation.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            System.exit(0);
        }
    }

    void showFluxesButton_actionPerformed(ActionEvent e)
    {
        // If the detail window is already visible it is brought to the front instead of being
        // shown again.
        if (fluxesFrame.isShowing())
            fluxesFrame.toFront();
        else
            fluxesFrame.show();
    }

    void calculateButton_actionPerformed(ActionEvent e)
    {
        IclList fluxUptakes;
        IclList solutions;
        IclList wtFluxes;
        IclList fbaFluxes;
        IclList momaFluxes;
        IclList genesToMutate;
        IclInt mutateIsozymesFlag;
        int geneNumber; // combo box index of the currently selected gene
        IclStruct solution;
        double glucose;
        double oxygen;
        double nitrogen;

        // get the nutrient uptake rates

        fluxUptakes = new IclList();

        try
        {
            // Each rate is parsed and added in order: glucose, oxygen, then nitrogen. If one fails
            // to parse, a dialog appears and the method returns before any query is sent, so a
            // partly filled uptake list is dropped. For example, "10" becomes 10.0, while "ten"
            // stops the process at glucose.
            glucose = Double.parseDouble(glucoseInputField.getText());
            fluxUptakes.add(new IclFloat(glucose));
        }
        catch (NumberFormatException n)
        {
            JOptionPane.showMessageDialog(this, "Glucose uptake " +
                    "rate must be a floating point value.", "Input error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        try
        {
            oxygen = Double.parseDouble(oxygenInputField.getText());
            fluxUptakes.add(new IclFloat(oxygen));
        }
        catch (NumberFormatException n)
        {
            JOptionPane.showMessageDialog(this, "Oxygen uptake " +
                    "rate must be a floating point value.", "Input error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        try
        {
            nitrogen = Double.parseDouble(nitrogenInputField.getText());
            fluxUptakes.add(new IclFloat(nitrogen));
        }
        catch (NumberFormatException n)
        {
            JOptionPane.showMessageDialog(this, "Nitrogen uptake " +
                    "rate must be a floating point value.", "Input error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // get the genes to mutate

        genesToMutate = new IclList();

        for (int i = 0; i < geneComboBox.length; i++)
        {
            // Boxes left on the blank entry (index 0) are skipped, and index 3 sends
            // gNumbers.get(2). A gene chosen in two boxes is sent twice, and if nothing is picked
            // an empty list is sent.
            geneNumber = geneComboBox[i].getSelectedIndex();
            if (geneNumber > 0)
                genesToMutate.add(new IclInt(((Integer)gNumbers.get(geneNumber - 1)).intValue()));
        }

        // get the mutate isozymes flag

        if (mutateIsozymes.isSelected())
        {
            // The checkbox is sent as an integer flag: 1 when ticked and 0 otherwise.
            mutateIsozymesFlag = new IclInt(1);
        }
        else
        {
            mutateIsozymesFlag = new IclInt(0);
        }

        solutions = new IclList();
        // The query terms are, in order, the flag, the uptakes, the genes, and then three empty
        // lists at positions 3, 4 and 5. The answer is read back from those same positions as the
        // wild type, FBA and MOMA fluxes.
        if (oaa.oaaSolve(new IclStruct("moma", mutateIsozymesFlag,
                fluxUptakes, genesToMutate, new IclList(),
                new IclList(), new IclList()), new IclList(), solutions))
        {
            // Only the first solution is used.
            solution = (IclStruct)solutions.getTerm(0);
            wtFluxes = (IclList)solution.getTerm(3);
            fbaFluxes = (IclList)solution.getTerm(4);
            momaFluxes = (IclList)solution.getTerm(5);

            // verify the results

            if (wtFluxes.size() == fbaFluxes.size() &&
                    fbaFluxes.size() == momaFluxes.size() &&
                    momaFluxes.size() == gNames.size())
            {
                // This branch is reached only when all three lists hold exactly one value per flux
                // name, which reportResults needs because it indexes them by gNames position. Any
                // other length is shown to the user as no solution for this combination of
                // mutations.
                reportResults(wtFluxes, fbaFluxes, momaFluxes);
            }
            else
            {
                JOptionPane.showMessageDialog(this, "A solution cannot be found for this " +
                        "combination of mutations", "OAA error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        else
        {
            // When oaaSolve returns false, the earlier results stay on screen unchanged.
            JOptionPane.showMessageDialog(this, "Unable to obtain an answer from " +
                    "the OAA agent.", "OAA error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void reportResults(IclList wtFluxes, IclList fbaFluxes, IclList momaFluxes)
    {
        fbaGrowthFluxValue.setEnabled(true);
        wtGrowthFluxValue.setEnabled(true);
        momaGrowthFluxValue.setEnabled(true);
        showFluxesButton.setEnabled(true);
        growthFluxLabel.setEnabled(true);
        wtLabel.setEnabled(true);
        momaLabel.setEnabled(true);
        fbaLabel.setEnabled(true);

        // The table has one row per flux name, with the columns name, wild type, FBA and MOMA in
        // tableHeaders order.
        Object[][] data = new Object[gNames.size()][tableHeaders.length];

        for (int i = 0; i < gNames.size(); i++)
        {
            data[i][0] = gNames.get(i);
            // Every term is cast to IclFloat, so each list must hold only floats.
            data[i][1] = ((IclFloat)wtFluxes.getTerm(i)).toDoubleObject();
            data[i][2] = ((IclFloat)fbaFluxes.getTerm(i)).toDoubleObject();
            data[i][3] = ((IclFloat)momaFluxes.getTerm(i)).toDoubleObject();
        }

        // growthFluxNumber selects the row shown in the main window. For example, with a
        // growthFluxNumber of 5, the three labels show row 5's values, the same numbers that row
        // has in the detail table.
        wtGrowthFluxValue.setText(data[growthFluxNumber][1].toString());
        fbaGrowthFluxValue.setText(data[growthFluxNumber][2].toString());
        momaGrowthFluxValue.setText(data[growthFluxNumber][3].toString());

        // A new model is built on every call, so the detail table always drops the earlier
        // contents.
        DefaultTableModel model = new DefaultTableModel(data, tableHeaders);

        fluxesFrame.setDataModel(model);
    }
}
