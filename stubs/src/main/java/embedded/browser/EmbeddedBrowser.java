package embedded.browser;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the embedded web browser that hosts the graphics page (no browser library is served).
 * It loads the page over HTTP and shows its text; it has no script engine. It carries the messages
 * between the page and Java: a page sends the messages listed in its
 * {@code <script type="text/x-bridge">} block (one Base64 message per line) when it loads, and
 * {@link #postFromPage(String)} sends one more; what Java sends to the page is kept in order.
 * As a browser does, it loads the page on its own thread and calls Java back on the event thread,
 * so the code that opened the page has finished its part before the page's first messages come.
 */
public class EmbeddedBrowser extends JPanel
{
    private static final Pattern BRIDGE = Pattern.compile(
            "<script[^>]*type=\"text/x-bridge\"[^>]*>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    private final JLabel bar = new JLabel(" ");
    private final JTextArea page = new JTextArea();
    private final List<Consumer<String>> listeners = new CopyOnWriteArrayList<Consumer<String>>();
    private final List<String> sentToPage = new ArrayList<String>();
    private String url;
    private volatile String pageText = "";
    private volatile String loadError;

    public EmbeddedBrowser()
    {
        super(new BorderLayout());
        page.setEditable(false);
        add(bar, BorderLayout.NORTH);
        add(new JScrollPane(page), BorderLayout.CENTER);
    }

    public void setBarsVisible(boolean visible)
    {
        bar.setVisible(visible);
    }

    /** Starts loading the page; when it is loaded its bridge messages go to the listeners (event thread). */
    public void navigate(final String address)
    {
        url = address;
        bar.setText(address);
        Thread loader = new Thread(new Runnable()
        {
            public void run()
            {
                load(address);
            }
        }, "page loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void load(String address)
    {
        String pageText;
        String loadError = null;
        try
        {
            URLConnection c = new URL(address).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            try (InputStream in = c.getInputStream())
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0)
                {
                    out.write(buf, 0, n);
                }
                pageText = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        catch (IOException e)
        {
            loadError = e.toString();
            pageText = "";
        }
        final String text = pageText;
        final String error = loadError;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                EmbeddedBrowser.this.pageText = text;
                EmbeddedBrowser.this.loadError = error;
                page.setText(error != null ? error : text);
                for (String m : bridgeMessages(text))
                {
                    postFromPage(m);
                }
            }
        });
    }

    /** @return the Base64 messages the page's bridge block lists */
    public static List<String> bridgeMessages(String html)
    {
        List<String> messages = new ArrayList<String>();
        Matcher m = BRIDGE.matcher(html == null ? "" : html);
        while (m.find())
        {
            for (String line : m.group(1).split("\\s+"))
            {
                if (line.length() > 0)
                {
                    messages.add(line);
                }
            }
        }
        return messages;
    }

    public void reload()
    {
        if (url != null)
        {
            navigate(url);
        }
    }

    public String getURL() { return url; }
    public String getPageText() { return pageText; }
    public String getLoadError() { return loadError; }

    /** The page's script engine: there is none, so nothing runs and null comes back. */
    public Object executeJavaScript(String script)
    {
        return null;
    }

    /** Registers Java's receiver of the page's messages. */
    public void addPageMessageListener(Consumer<String> l)
    {
        listeners.add(l);
    }

    public void removePageMessageListener(Consumer<String> l)
    {
        listeners.remove(l);
    }

    /** A message from the page to Java. */
    public void postFromPage(String base64)
    {
        for (Consumer<String> l : listeners)
        {
            l.accept(base64);
        }
    }

    /** A message from Java to the page. */
    public synchronized void sendToPage(String base64)
    {
        sentToPage.add(base64);
    }

    public synchronized List<String> getMessagesSentToPage()
    {
        return new ArrayList<String>(sentToPage);
    }

    public void dispose()
    {
        listeners.clear();
        removeAll();
    }
}
