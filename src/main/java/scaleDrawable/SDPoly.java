/*
 * Draws an outlined or filled polygon from points relative to the draw point. setScale caches
 * scaled offsets in xs,ys, and each draw adds the centre into the reused arrays xt,yt.
 */
package scaleDrawable;

import java.awt.Graphics;

public class SDPoly implements ScaleDrawable
{
	private int npts;
	private double scale=1.0;
	private double[] xx, yy;
	private int[] xt,yt;
	private int[] xs,ys;
	private boolean fill=false;

	public SDPoly(int n, double[] xxa,double[] yya, boolean f) {
		npts=n;
		scale=1.0;
		fill=f;
		xx=new double[npts];
		yy=new double[npts];
		xs=new int[npts];
		ys=new int[npts];
		xt=new int[npts];
		yt=new int[npts];
		// Copies the first n points, so both input arrays need at least n entries.
		for(int i=0;i<npts;i++) {
			xx[i]=xxa[i];
			yy[i]=yya[i];
		}
		setupxsys();
	}

	private void setupxsys() {
		for (int i=0;i<npts;i++) { 
			xs[i]=(int)(scale*xx[i]);
			ys[i]=(int)(scale*yy[i]);
		}
	}

	public void setScale(double sc) { 
		scale=sc; 
		setupxsys();
	}

	public void draw(Graphics offg, int cx, int cy) {
		for(int i=0; i<npts; i++) {
			xt[i]=cx+xs[i];
			yt[i]=cy+ys[i];
		}
		if(fill) offg.fillPolygon(xt,yt,npts);
		else     offg.drawPolygon(xt,yt,npts);
	}
}
