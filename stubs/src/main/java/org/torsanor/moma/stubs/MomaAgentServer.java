// Stands in for an OAA 2 facilitator with the MOMA agent behind it: a loopback TCP server that
// takes one ICL goal a line and answers the list of its solutions, computed on a network file.
// Usage: MomaAgentServer PORT NETWORK_FILE
package org.torsanor.moma.stubs;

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
import java.util.List;
import java.util.Map;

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
        return solutions;
    }
}
