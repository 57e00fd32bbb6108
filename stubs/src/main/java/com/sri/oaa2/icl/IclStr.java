// Stands in for SRI's OAA 2 library (com.sri.oaa2.icl): an ICL atom (string).
package com.sri.oaa2.icl;

public class IclStr extends IclTerm
{
    private final String value;

    public IclStr(String value)
    {
        this.value = value;
    }

    public String toUnquotedString()
    {
        return value;
    }

    // plain atoms as they are, any other text between single quotes
    public String toString()
    {
        if (value.matches("[a-z][a-zA-Z0-9_]*"))
            return value;
        return "'" + value.replace("'", "''") + "'";
    }
}
