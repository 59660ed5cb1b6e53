/**
 * Starts the Twixt tree application with disk access on by default, and stores preferences under
 * "twixt_prefs" only when disk access is allowed. Each new window gets a TwixtGameTree inside a
 * TwixtGameTreeFrame, sized from the "bdsize" preference or 24 when that is unset.
 */
class TwixtGameTreeApp extends GameTreeApp
{
  public TwixtGameTreeApp(boolean da) { super(da); }
  public TwixtGameTreeApp() { super(true); }
  public static void main(String[] args) { new TwixtGameTreeApp(); }
  public String startupText()
  {
    return super.startupText()+"** Jtwixt 0.9a **\n\n";
  }

  //=================================================================
  //   *** Utility/subclass-defined methods

  protected KWPrefsThing getPrefsThing()
  {
    if (diskAccess) return new KWPrefsThing("twixt_prefs",this,this);
    else return new KWPrefsThing(null,this,this);
  }
  protected GameTreeFrame newGameTreeFrame(String wtitle)
  {
    Object bdsize_obj=getPref("bdsize");
    int bdsize;
    if (bdsize_obj==null) bdsize=24;
    else bdsize=((Integer)bdsize_obj).intValue();

    TwixtGameTree hgt=new TwixtGameTree(bdsize);
    return new TwixtGameTreeFrame(this,hgt,wtitle);
  }
  protected GameTreeFrame newGameTreeFrame(GameTree gt)
  {
    TwixtGameTree hgt=(TwixtGameTree)gt;
    return new TwixtGameTreeFrame(this,hgt,null);
  }
}
