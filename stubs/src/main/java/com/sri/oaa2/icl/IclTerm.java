// Stands in for SRI's OAA 2 library (com.sri.oaa2.icl): the base type of ICL terms.
package com.sri.oaa2.icl;

public abstract class IclTerm
{
    // each term's toString() gives its ICL text, which IclUtils.icl() parses back
    public abstract String toString();
}
