// Stands in for SRI's OAA 2 library (com.sri.oaa2.com): the facilitator's address and the connection to it.
package com.sri.oaa2.com;

import com.sri.oaa2.icl.IclInt;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.icl.IclUtils;

public class LibCom
{
    private final LibComTcpProtocol protocol;
    private String host = "localhost";
    private int port = 3378;

    // the address is taken from -oaa_connect "tcp(Host,Port)" in the command line's args
    public LibCom(LibComTcpProtocol protocol, String[] args)
    {
        this.protocol = protocol;
        for (int i = 0; i + 1 < args.length; i++)
        {
            if (args[i].equals("-oaa_connect"))
            {
                IclStruct address = (IclStruct) IclUtils.icl(args[i + 1]);
                host = ((IclStr) address.getTerm(0)).toUnquotedString();
                port = ((IclInt) address.getTerm(1)).toInt();
            }
        }
    }

    // the address given is tcp(Host,Port), left to the command line
    public boolean comConnect(String connectionId, IclTerm address, IclList params)
    {
        return protocol.connect(host, port);
    }

    public LibComTcpProtocol getProtocol()
    {
        return protocol;
    }
}
