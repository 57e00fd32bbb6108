// Stands in for SRI's OAA 2 library (com.sri.oaa2.icl): an ICL variable, such as Names.
package com.sri.oaa2.icl;

public class IclVar extends IclTerm
{
    private final String name;

    public IclVar(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
