// Stands in for SRI's OAA 2 library (com.sri.oaa2.icl): an ICL list.
package com.sri.oaa2.icl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class IclList extends IclTerm
{
    private final List<IclTerm> terms = new ArrayList<IclTerm>();

    public void add(IclTerm term)
    {
        terms.add(term);
    }

    public int size()
    {
        return terms.size();
    }

    public IclTerm getTerm(int i)
    {
        return terms.get(i);
    }

    public String toString()
    {
        return terms.stream().map(IclTerm::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
