// Stands in for SRI's OAA 2 library (com.sri.oaa2.icl): an ICL float.
package com.sri.oaa2.icl;

public class IclFloat extends IclTerm
{
    private final double value;

    public IclFloat(double value)
    {
        this.value = value;
    }

    public Double toDoubleObject()
    {
        return Double.valueOf(value);
    }

    public String toString()
    {
        return Double.toString(value);
    }
}
