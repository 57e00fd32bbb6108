// Stands in for SRI's OAA 2 library (com.sri.oaa2.icl): an ICL compound term, functor(args).
package com.sri.oaa2.icl;

import java.util.Arrays;
import java.util.stream.Collectors;

public class IclStruct extends IclTerm
{
    private final String functor;
    private final IclTerm[] args;

    public IclStruct(String functor, IclTerm... args)
    {
        this.functor = functor;
        this.args = args;
    }

    public String getFunctor()
    {
        return functor;
    }

    public IclTerm getTerm(int i)
    {
        return args[i];
    }

    public String toString()
    {
        return new IclStr(functor) + Arrays.stream(args).map(IclTerm::toString)
                .collect(Collectors.joining(",", "(", ")"));
    }
}
