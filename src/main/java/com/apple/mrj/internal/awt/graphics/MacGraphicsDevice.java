package com.apple.mrj.internal.awt.graphics;

import java.awt.GraphicsConfigTemplate;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;

public class MacGraphicsDevice extends GraphicsDevice
{
	GraphicsConfiguration fConfigs[];
	int fType;
	String fID;
	int fDepth;
	Rectangle fBounds;
	Object fHost;

	public MacGraphicsDevice(int type, String id, int depth, Rectangle bounds)
	{
		fType = type;
		fID = id;
		fDepth = depth;
		// Depth 15 is stored as 16 and 24 as 32, so configurations built from this device see 16
		// or 32 for those inputs.
		if (fDepth == 15) {
			fDepth = 16;
		}
		if (fDepth == 24) {
			fDepth = 32;
		}
		fBounds = bounds;
	}

	/**
	 * Id, depth and bounds are left unset, so depth is 0 here.
	 */
	public MacGraphicsDevice(int type)
	{
		fType = type;
	}

	/**
	 * Stores the value as given, without the 15/24 normalisation, and does not touch a
	 * configuration already built.
	 */
	void internalForceCheckBitDepth(int depth)
	{
		fDepth = depth;
	}

	Object getHost()
	{
		return fHost;
	}
	/**
	  * Returns the type of this GraphicsDevice.
	  */
	public int getType()
	{
		return fType;
	}
	/**
	  * Returns the identification string associated with this GraphicsDevice.
	  */
	public String getIDstring()
	{
		return fID;
	}
	/**
	  * Returns the configurations of this GraphicsDevice.
	  */
	public synchronized GraphicsConfiguration[] getConfigurations()
	{
		// The single configuration is created once, under the lock, from the depth and bounds
		// current at that moment.
		if (fConfigs == null) {
			fConfigs = new GraphicsConfiguration[1];
			fConfigs[0] = new MacGraphicsConfig(this, fDepth, fBounds);
		}
		return fConfigs;
	}
	/**
	  * Returns the default configuration of this GraphicsDevice.
	  */
	public GraphicsConfiguration getDefaultConfiguration()
	{
		// Failures are logged and answered with null instead of being thrown.
		try {
			return getConfigurations()[0];
		} catch (Exception t) {
			System.err.println("this : " + this);
			t.printStackTrace();
		}
		return null;
	}
	/**
	  * Returns the "best" configuration possible that matches the
	  * passed in template.  If no 'matching' configurations are
	  * found, <code>null</code> is returned.
	  * @see GraphicsConfigTemplate
	  */
	public GraphicsConfiguration getBestConfiguration(GraphicsConfigTemplate gct)
	{
		return super.getBestConfiguration(gct);
	}
}
