import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's score server (scores.example), which can't be had here. It keeps the
 * submitted scores in memory and answers the two pages the game asks for:
 * scoresubmission.asp stores name, score, email and country; globalhighscore1.asp lists the
 * stored scores, highest first, as "name,country-score~~" each, then "{" and the count.
 * The game keeps its own URLs and reaches this server as an HTTP proxy:
 * java -cp target/classes ScoreServer 8099, then start the game with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8099.
 * The game percent-encodes its fields, and they are decoded here; the request line is read up to
 * its last " HTTP/".
 */
public class ScoreServer implements Runnable
{
    private final ServerSocket socket;
    private final List<String[]> scores = new ArrayList<String[]>();

    public ScoreServer(int port) throws IOException
    {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException
    {
        ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("score server on 127.0.0.1:" + server.getPort());
        server.run();
    }

    public int getPort()
    {
        return socket.getLocalPort();
    }

    public void start()
    {
        Thread thread = new Thread(this, "score server");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException
    {
        socket.close();
    }

    public void run()
    {
        while (!socket.isClosed())
        {
            try
            {
                Socket client = socket.accept();
                try
                {
                    answer(client);
                }
                finally
                {
                    client.close();
                }
            }
            catch (IOException e)
            {
                // a closed server socket ends the loop; a broken client is dropped
            }
        }
    }

    private void answer(Socket client) throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
        String line = in.readLine();
        for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine())
        {
        }
        int status = 200;
        String body;
        int start = line == null ? -1 : line.indexOf(' ');
        int end = line == null ? -1 : line.lastIndexOf(" HTTP/");
        if (start < 0 || end <= start)
        {
            status = 400;
            body = "Bad request";
        }
        else
        {
            String target = line.substring(start + 1, end);
            int question = target.indexOf('?');
            String path = question < 0 ? target : target.substring(0, question);
            Map<String, String> query = parse(question < 0 ? "" : target.substring(question + 1));
            if (path.endsWith("/scoresubmission.asp"))
            {
                try
                {
                    submit(query);
                    body = "OK";
                }
                catch (NumberFormatException e)
                {
                    status = 400;
                    body = "Bad score";
                }
            }
            else if (path.endsWith("/globalhighscore1.asp"))
            {
                body = board();
            }
            else
            {
                status = 404;
                body = "Not found";
            }
        }
        byte[] bytes = body.getBytes("ISO-8859-1");
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: text/plain\r\nContent-Length: "
            + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(bytes);
        out.flush();
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException
    {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : query.split("&"))
        {
            int equals = pair.indexOf('=');
            if (equals > 0)
            {
                fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private synchronized void submit(Map<String, String> query)
    {
        String score = String.valueOf(Integer.parseInt(value(query, "score")));
        scores.add(new String[] {value(query, "name"), value(query, "country"), value(query, "email"), score});
    }

    private static String value(Map<String, String> query, String name)
    {
        String value = query.get(name);
        return value == null ? "" : value.trim();
    }

    private synchronized String board()
    {
        List<String[]> sorted = new ArrayList<String[]>(scores);
        Collections.sort(sorted, new Comparator<String[]>()
        {
            public int compare(String[] a, String[] b)
            {
                return Integer.parseInt(b[3]) - Integer.parseInt(a[3]);
            }
        });
        StringBuilder text = new StringBuilder();
        for (String[] entry : sorted)
        {
            text.append(entry[0]).append(',').append(entry[1]).append('-').append(entry[3]).append("~~");
        }
        return text.append('{').append(sorted.size()).toString();
    }
}
