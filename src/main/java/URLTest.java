import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Reads the whole text found at a URL, for Test > test 1. The URL is the system property
 * "urltest.url", else the program's home page named in GameTreeApp.startupText.
 */
public class URLTest
{
	public static String get() throws Exception
	{
		URL url = new URL(System.getProperty("urltest.url", "http://games.example/jgame/"));
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		StringBuffer sb = new StringBuffer();
		String line;
		while ((line = in.readLine()) != null)
			sb.append(line).append("\n");
		in.close();
		return sb.toString();
	}
}
