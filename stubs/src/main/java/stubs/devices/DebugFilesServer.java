package stubs.devices;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a supervisory device's debug files (Tools > Diagnostics > Get debug files): the
 * device serves the files of its debug folder over HTTP - GET /debug/ lists their names, one a
 * line; GET /debug/NAME gives one. Here the folder is a local one given at start.
 * Run alone: java stubs.devices.DebugFilesServer port folder
 */
public class DebugFilesServer
{
    private final HttpServer http;
    private final File folder;

    public DebugFilesServer(int port, File folder) throws IOException
    {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/debug/", this::answer);
    }

    private void answer(HttpExchange x) throws IOException
    {
        String name = x.getRequestURI().getPath().substring("/debug/".length());
        byte[] body;
        int status = 200;
        if (name.isEmpty())
        {
            StringBuilder list = new StringBuilder();
            File[] files = folder.listFiles();
            for (File f : files == null ? new File[0] : files)
            {
                if (f.isFile())
                {
                    list.append(f.getName()).append('\n');
                }
            }
            body = list.toString().getBytes(StandardCharsets.UTF_8);
        }
        else
        {
            File f = new File(folder, name);
            if (name.contains("/") || name.contains("..") || !f.isFile())
            {
                status = 404;
                body = "No such debug file".getBytes(StandardCharsets.UTF_8);
            }
            else
            {
                body = Files.readAllBytes(f.toPath());
            }
        }
        x.sendResponseHeaders(status, body.length);
        try (OutputStream out = x.getResponseBody())
        {
            out.write(body);
        }
    }

    public void start()
    {
        http.start();
    }

    public void stop()
    {
        http.stop(0);
    }

    /** @return the port it listens on */
    public int getPort()
    {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException
    {
        new DebugFilesServer(Integer.parseInt(args[0]), new File(args[1])).start();
    }
}
