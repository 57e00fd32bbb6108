// Stands in for SRI's OAA 2 library (com.sri.oaa2.icl): parses ICL text into terms.
package com.sri.oaa2.icl;

import java.util.ArrayList;
import java.util.List;

public class IclUtils
{
    private final String text;
    private int pos;

    private IclUtils(String text)
    {
        this.text = text;
    }

    // structs, lists, integers, floats, quoted or plain atoms and variables
    public static IclTerm icl(String text)
    {
        IclUtils parser = new IclUtils(text);
        IclTerm term = parser.term();
        if (parser.peek() != 0)
            throw parser.error();
        return term;
    }

    private IclTerm term()
    {
        char c = peek();
        if (c == '[')
        {
            IclList list = new IclList();
            for (IclTerm t : sequence('[', ']'))
                list.add(t);
            return list;
        }
        if (c == '-' || Character.isDigit(c))
        {
            int start = pos++;
            while (pos < text.length() && "0123456789.eE+-".indexOf(text.charAt(pos)) >= 0)
                pos++;
            String number = text.substring(start, pos);
            if (number.matches("-?\\d+"))
                return new IclInt(Integer.parseInt(number));
            return new IclFloat(Double.parseDouble(number));
        }
        String name;
        if (c == '\'')
        {
            StringBuilder quoted = new StringBuilder();
            while (true)
            {
                int end = text.indexOf('\'', ++pos);
                if (end < 0)
                    throw error();
                quoted.append(text, pos, end);
                pos = end + 1;
                if (pos >= text.length() || text.charAt(pos) != '\'')
                    break;
                quoted.append('\'');
            }
            name = quoted.toString();
        }
        else if (Character.isLetter(c) || c == '_')
        {
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
                pos++;
            name = text.substring(start, pos);
            if (!Character.isLowerCase(c))
                return new IclVar(name);
        }
        else
            throw error();
        if (pos < text.length() && text.charAt(pos) == '(')
            return new IclStruct(name, sequence('(', ')').toArray(new IclTerm[0]));
        return new IclStr(name);
    }

    // the terms between open and close, separated by commas
    private List<IclTerm> sequence(char open, char close)
    {
        List<IclTerm> terms = new ArrayList<IclTerm>();
        pos++;
        if (peek() == close)
        {
            pos++;
            return terms;
        }
        while (true)
        {
            terms.add(term());
            char c = peek();
            pos++;
            if (c == close)
                return terms;
            if (c != ',')
                throw error();
        }
    }

    // the next character that is not white space, or 0 at the end
    private char peek()
    {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private IllegalArgumentException error()
    {
        return new IllegalArgumentException("ICL syntax error at " + pos + " in: " + text);
    }
}
