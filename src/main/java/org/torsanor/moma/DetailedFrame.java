/*
 * Shows a table of flux values in a separate window; MomaFrame creates one instance up front and
 * passes in a new table model after each accepted computation.
 */
package org.torsanor.moma;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class DetailedFrame extends JFrame
{
    JScrollPane scrollPane = new JScrollPane();

    JTable fluxTable = new JTable();

    public DetailedFrame()
    {
        try
        {
            localInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void localInit() throws Exception
    {
        setTitle("Solution Fluxes");
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        scrollPane.getViewport().add(fluxTable, null);
        setSize(400, 400);
    }

    /**
     * The new model replaces the rows shown before.
     */
    public void setDataModel(TableModel model)
    {
        fluxTable.setModel(model);
    }
}
