// Stands in for SRI's OAA 2 library (com.sri.oaa2.icl): an ICL integer.
package com.sri.oaa2.icl;

public class IclInt extends IclTerm
{
    private final int value;

    public IclInt(int value)
    {
        this.value = value;
    }

    public int toInt()
    {
        return value;
    }

    public String toString()
    {
        return Integer.toString(value);
    }
}
