// Stands in for SRI's OAA 2 library (com.sri.oaa2.lib): registers with the facilitator and
// asks it to solve goals. Each request is one ICL term a line, each answer the list of its solutions.
package com.sri.oaa2.lib;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.icl.IclUtils;

import java.io.IOException;

public class LibOaa
{
    private final LibCom comLib;

    public LibOaa(LibCom comLib)
    {
        this.comLib = comLib;
    }

    public LibCom getComLib()
    {
        return comLib;
    }

    public boolean oaaRegister(String connectionId, String agentName, IclTerm solvables, IclList params)
    {
        return oaaSolve(new IclStruct("oaa_register", new IclStr(agentName), solvables), params, new IclList());
    }

    // the stand-in facilitator needs no word that a client is ready
    public void oaaReady(boolean ready)
    {
    }

    public boolean oaaSolve(IclTerm goal, IclList params, IclList solutions)
    {
        try
        {
            IclList answers = (IclList) IclUtils.icl(comLib.getProtocol().exchange(goal.toString()));
            for (int i = 0; i < answers.size(); i++)
                solutions.add(answers.getTerm(i));
            return answers.size() > 0;
        }
        catch (IOException e)
        {
            System.err.println(e.getMessage());
            return false;
        }
    }
}
