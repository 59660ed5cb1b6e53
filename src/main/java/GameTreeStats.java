/** just provides a place to collect stats about the usage of a GameTree over several calls. */
public class GameTreeStats {
  /**
   * Plain counters; nothing here resets them, so use a fresh instance for a new tally.
   */
  public int ntwigs = 0;	// number of nodes with no next's
  public int nnodes = 0;	// total number of nodes
  public int nutwigs = 0;	// number of nodes with no comments
}
