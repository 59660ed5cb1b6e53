//////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////
class HexGameTreeApp extends GameTreeApp
{
	/**
	 * The no-argument form passes true for da, which the base class receives.
	 */
	public HexGameTreeApp() { this(true); }
	public HexGameTreeApp(boolean da) { super(da); }

	public static void main(String[] args) {
		// main only constructs the app.
		new HexGameTreeApp();
	}

	public String startupText() {
		return super.startupText() + "** Jhex 0.9a2 **\n\n";
	}

	protected KWPrefsThing getPrefsThing()
	{
		// Without disk access the prefs are created with a null name instead of "hex_prefs".
		if (diskAccess)
			return new KWPrefsThing("hex_prefs", this, this);
		else
			return new KWPrefsThing(null, this, this);
	}

	/////////////////////////////////////////////////////
	//
	//	game-type-specific routines
	//
	protected GameTreeFrame newGameTreeFrame(String wtitle) // Untitled window
	{
		int bdsize;
		Object obds;
		// With no stored "bdsize" preference, new windows use a 13×13 board. A stored value must
		// be an Integer.
		if ((obds = getPref("bdsize")) == null)
			bdsize = 13;
		else
			bdsize = ((Integer)obds).intValue();
		HexGameTree hgt = new HexGameTree(bdsize);
		return new HexGameTreeFrame(this, hgt, wtitle);
	}

	protected GameTreeFrame newGameTreeFrame(GameTree gt) // e.g. read from disk
	{
		// The cast requires that a tree read from disk is a HexGameTree.
		HexGameTree hgt = (HexGameTree)gt;
		return new HexGameTreeFrame(this, hgt, null);
	}

}
