// Stands in for an OAA 2 facilitator with the MOMA agent behind it: a loopback TCP server that
// takes one ICL goal a line and answers the list of its solutions, computed on a network file.
// Usage: MomaAgentServer PORT NETWORK_FILE
package org.torsanor.moma.stubs;

import com.sri.oaa2.icl.IclFloat;
import com.sri.oaa2.icl.IclInt;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.icl.IclUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

public class MomaAgentServer
{
    List<String> names = new ArrayList<String>();
    List<double[]> bounds = new ArrayList<double[]>();
    List<Map<String, Double>> stoichiometry = new ArrayList<Map<String, Double>>();
    List<Integer> mutable = new ArrayList<Integer>();
    List<List<Integer>> isozymes = new ArrayList<List<Integer>>();
    int[] uptakes = new int[3];
    int growth;

    public MomaAgentServer(String networkFile) throws IOException
    {
        for (String line : Files.readAllLines(Paths.get(networkFile)))
        {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("flux"))
            {
                names.add(words[1]);
                bounds.add(new double[] {Double.parseDouble(words[2]), Double.parseDouble(words[3])});
                Map<String, Double> coefficients = new HashMap<String, Double>();
                for (int i = 4; i < words.length; i++)
                {
                    String[] pair = words[i].split(":");
                    coefficients.put(pair[0], Double.parseDouble(pair[1]));
                }
                stoichiometry.add(coefficients);
            }
            else if (words[0].equals("growth"))
                growth = names.indexOf(words[1]);
            else if (words[0].equals("uptakes"))
            {
                for (int i = 0; i < uptakes.length; i++)
                    uptakes[i] = names.indexOf(words[i + 1]);
            }
            else if (words[0].equals("mutable") || words[0].equals("isozymes"))
            {
                List<Integer> fluxes = new ArrayList<Integer>();
                for (int i = 1; i < words.length; i++)
                    fluxes.add(names.indexOf(words[i]));
                if (words[0].equals("mutable"))
                    mutable = fluxes;
                else
                    isozymes.add(fluxes);
            }
        }
    }

    public static void main(String[] args) throws IOException
    {
        MomaAgentServer agent = new MomaAgentServer(args[1]);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("MOMA agent listening on " + server.getLocalSocketAddress());
        while (true)
        {
            Socket socket = server.accept();
            new Thread(() -> agent.serve(socket)).start();
        }
    }

    void serve(Socket socket)
    {
        try (Socket connection = socket)
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(connection.getOutputStream(), true, StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null)
                out.println(solve(IclUtils.icl(line)));
        }
        catch (IOException e)
        {
            System.err.println(e.getMessage());
        }
    }

    // the solutions of a goal; an unknown goal has none
    IclList solve(IclTerm goal)
    {
        IclList solutions = new IclList();
        String functor = goal instanceof IclStruct ? ((IclStruct) goal).getFunctor() : "";
        if (functor.equals("oaa_register"))
            solutions.add(goal);
        else if (functor.equals("moma_mutable_genes"))
        {
            IclList numbers = new IclList();
            IclList geneNames = new IclList();
            for (int flux : mutable)
            {
                numbers.add(new IclInt(flux));
                geneNames.add(new IclStr(names.get(flux)));
            }
            solutions.add(new IclStruct(functor, numbers, geneNames));
        }
        else if (functor.equals("moma_gene_names"))
        {
            IclList fluxNames = new IclList();
            for (String name : names)
                fluxNames.add(new IclStr(name));
            solutions.add(new IclStruct(functor, fluxNames, new IclInt(growth)));
        }
        else if (functor.equals("moma"))
        {
            IclStruct moma = (IclStruct) goal;
            IclList uptakeRates = (IclList) moma.getTerm(1);
            IclList genes = (IclList) moma.getTerm(2);
            double[] limits = new double[uptakes.length];
            for (int i = 0; i < limits.length; i++)
                limits[i] = ((IclFloat) uptakeRates.getTerm(i)).toDoubleObject();
            boolean withIsozymes = ((IclInt) moma.getTerm(0)).toInt() == 1;
            Set<Integer> knockedOut = new HashSet<Integer>();
            for (int i = 0; i < genes.size(); i++)
            {
                int gene = ((IclInt) genes.getTerm(i)).toInt();
                knockedOut.add(gene);
                for (List<Integer> group : isozymes)
                {
                    if (withIsozymes && group.contains(gene))
                        knockedOut.addAll(group);
                }
            }
            double[] wild = fluxes(limits, new HashSet<Integer>(), null);
            double[] fba = fluxes(limits, knockedOut, null);
            double[] nearest = wild == null ? null : fluxes(limits, knockedOut, wild);
            // the three lists stay empty where the mutant has no feasible fluxes
            IclList wildList = new IclList();
            IclList fbaList = new IclList();
            IclList momaList = new IclList();
            for (int i = 0; fba != null && nearest != null && i < names.size(); i++)
            {
                wildList.add(new IclFloat(wild[i]));
                fbaList.add(new IclFloat(fba[i]));
                momaList.add(new IclFloat(nearest[i]));
            }
            solutions.add(new IclStruct(functor, moma.getTerm(0), uptakeRates, genes, wildList, fbaList, momaList));
        }
        return solutions;
    }

    // FBA (growth maximised) where reference is null, else MOMA (least squared distance to it);
    // null where no flux distribution is feasible
    double[] fluxes(double[] limits, Set<Integer> knockedOut, double[] reference)
    {
        ExpressionsBasedModel model = new ExpressionsBasedModel();
        Map<String, Expression> balances = new HashMap<String, Expression>();
        Variable[] v = new Variable[names.size()];
        for (int i = 0; i < v.length; i++)
        {
            double upper = bounds.get(i)[1];
            for (int j = 0; j < uptakes.length; j++)
            {
                if (uptakes[j] == i)
                    upper = Math.min(upper, limits[j]);
            }
            v[i] = model.addVariable(names.get(i)).lower(bounds.get(i)[0]).upper(upper);
            if (knockedOut.contains(i))
                v[i].lower(0).upper(0);
            for (Map.Entry<String, Double> entry : stoichiometry.get(i).entrySet())
                balances.computeIfAbsent(entry.getKey(), m -> model.addExpression(m).level(0)).set(v[i], entry.getValue());
        }
        Optimisation.Result result;
        if (reference == null)
        {
            v[growth].weight(1);
            result = model.maximise();
        }
        else
        {
            Expression distance = model.addExpression("distance").weight(1);
            for (int i = 0; i < v.length; i++)
            {
                distance.set(v[i], v[i], 1.0);
                distance.set(v[i], -2 * reference[i]);
            }
            result = model.minimise();
        }
        if (!result.getState().isFeasible())
            return null;
        double[] values = new double[v.length];
        for (int i = 0; i < v.length; i++)
            values[i] = result.doubleValue(i);
        return values;
    }
}
