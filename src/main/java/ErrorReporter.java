/**
 * Takes an error message as text for the implementer to report.
 */
public interface ErrorReporter {
  public void reportError(String s);
}
