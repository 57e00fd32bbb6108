// Stands in for SRI's OAA 2 library (com.sri.oaa2.com): the TCP link to the facilitator,
// which carries one ICL term a line each way.
package com.sri.oaa2.com;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LibComTcpProtocol
{
    private BufferedReader in;
    private PrintWriter out;

    public boolean connect(String host, int port)
    {
        try
        {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 5000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    // sends one line and waits for the line that answers it
    public synchronized String exchange(String line) throws IOException
    {
        if (out == null)
            throw new IOException("not connected");
        out.println(line);
        String answer = in.readLine();
        if (answer == null)
            throw new IOException("the facilitator closed the connection");
        return answer;
    }
}
