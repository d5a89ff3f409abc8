/*
 * Draws BufferedImages and Rasters into a GLPen's OpenGL context through native calls, choosing
 * among several upload paths. masterDrawImage turns reversed destination coordinates into flip
 * bits. It then sends images that fit within KMaxTextureSize either through a one-shot upload into
 * a shared reusable power-of-two texture (writable images) or through a texture id cached on the
 * image's VBIGraphicsConfiguration. Oversized images drawn 1:1 are split into a grid of tile
 * textures, and anything else falls back to drawing pixels, first straight from the image and then
 * from a scaled copy in a shared scratch image. The static initializer fixes the size limit and
 * the table of reusable sizes once from system properties; all state is static, with only the
 * reusable texture pools guarded by sImageBlitterLock.
 */
package com.apple.mrj.internal.awt.graphics;

import com.apple.mrj.internal.awt.guirenderer.NativePixelsDataBuffer;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.MacDirectColorModel;
import java.awt.image.MacGWorldDataBuffer;
import java.awt.image.Raster;
import java.security.AccessController;
import java.security.PrivilegedAction;

import sun.security.action.LoadLibraryAction;

/*
*     *****  GLImageBlitter static class
*      this class is used by the GLPen instances to
*      create, draw and manage textures for images.
*
*		masterDrawImage(pen,img,dstX1,dstY1,dstX2,dstY2,srcX1,srcY1,srcX2, srcY2,drawAsClip);
*			draws the image, flipping it when the destination coordinates are reversed
*
*		getTextureForImage(pen,img,neededWidth,neededHeight,out,...);
*			uploads the image as a texture when needed
*			out[0] = textureID
*			out[1] = imageType
*
*		DeleteTexture(textureID);
*			deletes a texture in the texture deletion context
*/
final class GLImageBlitter {
  final static boolean kDontDrawAsClip = false;
  final static boolean kDrawAsClip = true;

  final static boolean kTilingSupportOn = true;
  /**
   * Flip values are bits: masterDrawImage ORs kFlipInX and kFlipInY, so the natives receive 0, 1,
   * 2 or kFlipInXandY (3).
   */
  final static int kNoFlip = 0;
  final static int kFlipInX = 1;
  final static int kFlipInY = 2;
  final static int kFlipInXandY = kFlipInX|kFlipInY;

  final static boolean kForceReUploadTexture = true;
  final static boolean kDontForceNewTexture = false;
  final static int kDefaultMaxTextureSize = 512;
  /**
   * Largest texture edge in pixels, assigned only by the static initializer; images wider or
   * taller than this are tiled or drawn as pixels instead of being uploaded as one texture.
   */
  static int KMaxTextureSize;
  final static int KMinTextureSize = 8;
  /**
   * Each entry is {width, height}, covering every combination of powers of two from
   * KMinTextureSize up to the largest power of two not above KMaxTextureSize.
   */
  final static int kTextureSizes[][];
  /**
   * A new String object rather than a literal, so code that synchronizes on an interned string
   * with the same text does not share this monitor.
   */
  final static Object sImageBlitterLock = new String("Global OpenGL ImageBlitter Lock");

  static
  {
	// Loads the awt native library with privileges when the class initializes, before any native
	// method below can be called.
	AccessController.doPrivileged(new LoadLibraryAction("awt"));

	String tiling = (String)AccessController.doPrivileged(
		new PrivilegedAction() {
			public Object run() {
				return System.getProperty("com.apple.hwmaxtiles");
			}
		});
	// Only the exact value "true" enables tiling; any other value or an absent property leaves it
	// off.
	boolean allowTiling = (tiling != null) && tiling.equals("true");

	String vramNumber = (String)AccessController.doPrivileged(
		new PrivilegedAction() {
			public Object run() {
				return System.getProperty("com.apple.hwMaxTextureSize");
			}
		});
	// An explicit size wins over the tiling property: "2048" gives 2048, tiling alone gives 1024,
	// and neither gives 512.
	if (vramNumber != null) {
		int number = kDefaultMaxTextureSize;
		try {
			number = Integer.parseInt(vramNumber);
		}
		catch(Exception e){
			System.err.println("invalid VRAM Number passed in (must be a number)");
		}
		KMaxTextureSize = number;
	} else if (allowTiling){
		KMaxTextureSize = 1024;
	} else {
		KMaxTextureSize = kDefaultMaxTextureSize;
	}

	// number of power-of-two sizes from KMinTextureSize up to KMaxTextureSize
	int numMultiplesOfTwo = 0;
	int maxSize = KMaxTextureSize;
	// Counts halvings until the size drops below 8: 512 gives 512, 256, ..., 8, which is 7 sizes.
	// A non-power-of-two such as 1000 also gives 7 (1000, 500, 250, 125, 62, 31, 15), so the table
	// then tops out at 512.
	while(maxSize >= KMinTextureSize) {
		numMultiplesOfTwo++;
		maxSize >>= 1;
	}

	// Index i holds width 8 << (i % n) and height 8 << (i / n): with n = 7, index 0 is 8x8, index
	// 6 is 512x8, index 7 is 8x16 and index 48 is 512x512.
	kTextureSizes = new int[numMultiplesOfTwo*numMultiplesOfTwo][2];
	for (int i = 0; i < numMultiplesOfTwo*numMultiplesOfTwo; i++) {
		kTextureSizes[i][0] = KMinTextureSize << (i % numMultiplesOfTwo);
		kTextureSizes[i][1] = KMinTextureSize << (i / numMultiplesOfTwo);
	}
  }

  static int sTextureSeed = 0;
  /**
   * Index of the last, largest square entry; kMaxWidth and kMaxHeight are its edges and can be
   * smaller than KMaxTextureSize when that is not a power of two.
   */
  final static int kNumberOfReusedTextures = kTextureSizes.length-1;
  final static int kMaxWidth = kTextureSizes[kNumberOfReusedTextures][0];
  final static int kMaxHeight = kTextureSizes[kNumberOfReusedTextures][1];

  /**
   * One lazily created texture per kTextureSizes entry, indexed the same way; a slot value of 0
   * means not yet created. The native array serves images with a base address above zero and the
   * other array everything else, and both are read and filled only under sImageBlitterLock.
   */
  static int [] sResuableTextures = new int [kNumberOfReusedTextures + 1];
  static int [] sNativeResuableTextures = new int [kNumberOfReusedTextures + 1];
  /**
   * Shared out arrays for the getTexture methods: index 0 receives the texture id and index 1 the
   * image type, and the next call using the same array overwrites them.
   */
  static int fCacheOutValues[] =  new int [2];
  static int fCacheOutValuesC[] =  new int [2];  // these are used when you need a second set of output values while getting values here
  static int fCacheOutValuesB[] =  new int [2];
  //used for drawpixels
  static BufferedImage fCachedDrawPixelsImage = null;
  /**
   * Scratch image and its graphics for masterDrawBackOffANYDrawPixels; they are replaced together
   * when a larger destination is needed and no lock guards them.
   */
  static PenGraphics fCachedDrawPixelsImageGraphics = null;

  // ************* DRAWING
  final static native int glGetTextureForImage (int context, int outTextureID, int bitsPerPixel, int width, int height, int baseAddress);
  final static native int glGetTextureFromImageAnySize (int context,int textureID, Object data, int baseAddress, int rowPixelWidth, int bitsPerPixel, int bufType, int width, int height,int goodWidth, int goodHeight);
  final static native int glGetTextureFromSubImageAnySize (int context,int textureID, Object data, int baseAddress, int rowPixelWidth, int bitsPerPixel, int bufType, int goodWidth, int goodHeight,int x1,int y1,int x2,int y2);

  // **************  DRAWING BACKOFF PATHS
  final static native boolean glBackOffPathDrawMallocImage(int context, int textureID, Object directBufferData, 
                           int directBufferBaseAddress, int directBufferRowPixelWidth,
                           int textureWidth,int textureHeight,
                           int dstX1,int dstY1,int dstX2, int dstY2, 
                           int srcX1, int srcY1,int srcX2, int srcY2, 
							int bitsPerPixel, int bufType, int flags, boolean madeIntoClips);
  final static native boolean glDrawNativeImageOneShotTextureUpload(int context, int textureID, Object directBufferData, 
                         int baseAddress, int imageWidth,
                         int dstX1,int dstY1,int dstX2, int dstY2, 
                         int srcX1, int srcY1,int srcX2, int srcY2, 
						 int bitsPerPixel, int bufType, int flip, boolean imageWillBeDrawnAsAClipRect);

  final static native boolean glDrawImageAsPixels(	int context, BufferedImage img, Object directBufferData, int imageWidth,int imageHeight,
															int dstX1,int dstY1,int dstX2, int dstY2, 
															int srcX1, int srcY1,int srcX2, int srcY2, 
															int bitsPerPixel,int bufType, int flip, boolean madeIntoClips);
  // **************  DRAWING DIRECT TEXTURES
  final static native void glDeleteTexture(int context, int textureID);
  final static native boolean glDrawTexture(int context, int textureID,int dstX1,int dstY1,int dstX2, int dstY2, 
                     int srcX1, int srcY1,int srcX2, int srcY2, 
                     int bitsPerPixel, int bufType, int flip, boolean cacheTexture);



  /**
   * Chooses the scratch type from the image that will be copied: TYPE_INT_RGB for an image backed
   * by a MacGWorldDataBuffer, premultiplied ARGB otherwise.
   */
  final static BufferedImage getImage(BufferedImage img,int width, int height)
  {
	if (BasicPen.getRaster(img).getDataBuffer() instanceof MacGWorldDataBuffer)
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	  else
  		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
  };

  /**
   * Always premultiplied ARGB; getTextureForImage uses it for padded textures.
   */
  final static BufferedImage getImage(int width, int height)
  {
   return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);
  };

  /**
   * Draws the whole image unscaled with its top-left corner at dstX1, dstY1. The cast accepts only
   * BufferedImage instances; any other Image throws ClassCastException.
   */
  final static boolean masterDrawImage(GLPen pen, java.awt.Image img,int dstX1,int dstY1)
  {
		BufferedImage bufferedImg = (BufferedImage)img;
		int width = bufferedImg.getWidth();
		int height = bufferedImg.getHeight();
		return masterDrawImage(pen,img,dstX1,dstY1,dstX1 + width,dstY1 + height, 0,0,width, height);
	}

  final static boolean masterDrawImage(GLPen pen, java.awt.Image img,int dstX1,int dstY1,int dstX2, int dstY2, 
											  int srcX1, int srcY1,int srcX2, int srcY2)
  {
		return masterDrawImage(pen,img,dstX1,dstY1,dstX2,dstY2,
				srcX1,srcY1,srcX2, srcY2,
				kDontDrawAsClip);
  }

  /**
   * Draws the whole raster 1:1 at dstX1, dstY1 with no flip through the reusable texture pool. The
   * upload result is ignored, so this returns true even when no pooled texture was large enough.
   */
  final static boolean masterDrawRaster(GLPen pen, Raster raster,ColorModel model, int dstX1,int dstY1) {
      int width = raster.getWidth();
      int height = raster.getHeight();
	  int dstX2 = dstX1+width;
	  int dstY2 = dstY1+height;
	  int srcX1 = 0;
	  int srcY1 = 0;
	  int srcX2 = width;
	  int srcY2 = height;
	  masterDrawRasterUsingOneShotTextureUpload(pen,raster,model,dstX1,dstY1,dstX2,dstY2,
			srcX1,srcY1,srcX2,srcY2,
			kNoFlip,kDontDrawAsClip);
	  return true;
   }

  /**
   * Returns true on every path, including the early error return and the zero-size cases, so the
   * result never tells a caller whether anything was drawn.
   */
  final static boolean masterDrawImage(GLPen pen, java.awt.Image img,int dstX1,int dstY1,int dstX2, int dstY2, 
											  int srcX1, int srcY1,int srcX2, int srcY2,
											  boolean drawAsClip)
  {
	      //****************************** Images that fit in a texture are drawn as a texture;
	      //****************************** if that fails, big images are tiled, others are drawn
	      //****************************** as java pixels and as a last resort through drawPixels.
	      //****************************** Reversed destination coordinates are drawn flipped.
	    
	      boolean masterDrawSuccess = false;
		  boolean writable = false;
	      
	      int needFlipInX = kNoFlip;
	      int needFlipInY = kNoFlip;
	      
	      // A reversed span is made ascending and recorded as a flip bit. For example dstX1 = 50,
	      // dstX2 = 10 becomes 10..50 with kFlipInX, so later code always sees positive
	      // destination widths.
	      if (dstX1 > dstX2) {
	      	int temp = dstX2;
	        dstX2 = dstX1;
	        dstX1 = temp;
	        needFlipInX = kFlipInX;
	      }
	      if (dstY1 > dstY2) {
	      	int temp = dstY2;
	        dstY2 = dstY1;
	        dstY1 = temp;
	        needFlipInY = kFlipInY;
	      }

		  // Measured on the original image before any backoff copy, using the stored row length,
		  // which for native buffers is the row byte count divided by 4.
		  int imageWidth = getImageRowPixelWidth((BufferedImage)img);
	      if (srcX2 - srcX1 > imageWidth) 
		  {
		    System.err.println("ERROR!!!! imageWidth < srcWidth");
		    System.err.println("imageWidth = " + imageWidth );
		    System.err.println("srcWidth = " + (srcX2 - srcX1));
		    Thread.dumpStack();
	      	return true;
		  }
	     
	      BufferedImage img1 = (BufferedImage)img;
		  BufferedImage source = img1;
	      int destWidth = dstX2 - dstX1;
	      int destHeight = dstY2 - dstY1;
		    //If the image's raster is a child raster then back off to a temporary ARGB image
	      if (BasicPen.getRaster(source).getParent() != null)
		    	source = BasicPen.createTempBackoffARGBImage(source);


		  // A zero-width or zero-height destination, or an empty source, draws nothing.
		  if ((destWidth > 0) && (destHeight > 0)) {
			  int sourceWidth = source.getWidth();
			  int sourceHeight = source.getHeight();

			  //****************************** Dont let 0 sized images or ZERO dest regions kill us.
			  if ((sourceWidth > 0) && (sourceHeight > 0)) {

				  VBIGraphicsConfiguration config = (VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(source);
				  writable = config.getWritable();
				  // An oversized source skips both single-texture paths and goes straight to the
				  // fallbacks below.
				  if ((sourceWidth > KMaxTextureSize) || (sourceHeight > KMaxTextureSize)) {
					  masterDrawSuccess = false;
				  } else {
					  // masterDrawImageUsingOneShotTextureUpload reports success in every case, so
					  // a writable image never reaches the fallbacks below, even when no pooled
					  // texture matched.
					  if(writable) {
					  	  // Writable images are drawn with a one-shot texture upload
						  masterDrawSuccess = masterDrawImageUsingOneShotTextureUpload(pen,source,dstX1,dstY1,dstX2,dstY2,
								  srcX1,srcY1,srcX2, srcY2,
								  needFlipInX|needFlipInY,
								  drawAsClip);
					  } else  {
						  // Passes the texture id already cached on the image's configuration; a
						  // returned -1 means no texture could be produced and triggers the
						  // fallbacks.
						  int textureID = masterDrawImageTextureUploadAndDraw(pen, source, dstX1,dstY1,dstX2, dstY2, 
								  srcX1, srcY1,srcX2, srcY2, sourceWidth,sourceHeight,config,
								  needFlipInX|needFlipInY,drawAsClip,
								  writable, config.getTextureID());
						  masterDrawSuccess = (textureID != -1);
					  }
				  }

		  		if (!masterDrawSuccess) {
		  			// Tiling is chosen only for an oversized source drawn without scaling, because
		  			// drawTilesForImage maps destination pixels one-to-one onto source pixels.
		  			// Scaled oversized images and failed texture draws go to the pixel paths
		  			// instead.
		  			if (((sourceWidth > KMaxTextureSize) || (sourceHeight > KMaxTextureSize)) &&
						((srcX2 - srcX1 == dstX2 - dstX1) && (srcY2 - srcY1 == dstY2 - dstY1))) {
		  				
		  				//****************************** too big for one texture - draw it as tiles
		  				masterDrawSuccess = masterDrawImageTileBigImage(pen,source,
														 dstX1,dstY1,dstX2, dstY2, 
				                                         srcX1, srcY1,srcX2, srcY2, 
				                                         sourceWidth,sourceHeight,config,
				                                         needFlipInX|needFlipInY,drawAsClip);  	
		  			} else
		  				masterDrawSuccess = masterDrawBackOffJavaPixels(pen,source,
		  						dstX1,dstY1,dstX2, dstY2, 
		  						srcX1, srcY1,srcX2, srcY2, 
		  						sourceWidth,sourceHeight,
		  						needFlipInX|needFlipInY,
		  						drawAsClip);

		    		// masterDrawBackOffJavaPixels refuses scaled or partial draws; those end here,
		    		// where Java2D scales into the scratch image first.
		    		if (!masterDrawSuccess)
		    			masterDrawBackOffANYDrawPixels(pen,source,dstX1,dstY1,dstX2, dstY2, 
		    					srcX1, srcY1,srcX2, srcY2, 
		    					sourceWidth,sourceHeight,
		    					needFlipInX|needFlipInY,
		    					drawAsClip);
		  		}
			  }
        }
		return true;
  }                                          
                                           

  //
  // Textures and Tiling
  //

  final static boolean masterDrawImageTileBigImage(GLPen pen, BufferedImage source,
											 int dstX1,int dstY1,int dstX2, int dstY2, 
	                                         int srcX1, int srcY1,int srcX2, int srcY2, 
	                                         int sourceWidth,int sourceHeight, VBIGraphicsConfiguration config,
	                                         int kflip,boolean drawAsClip) 
  {
	  // Tiles must be created or refreshed first, because drawTilesForImage reads texture ids
	  // straight from the configuration's cache without checking them.
	  checkCreateOrUploadTilesForImage(pen, source, sourceWidth, sourceHeight, config);
	  return drawTilesForImage(pen, source, dstX1, dstY1, dstX2, dstY2, srcX1, srcY1, srcX2, srcY2, 
			  sourceWidth, sourceHeight, config, kflip, drawAsClip);
  }

  final static boolean drawTilesForImage(GLPen pen, BufferedImage source,
											 int dstX1,int dstY1,int dstX2, int dstY2, 
	                                         int srcX1, int srcY1,int srcX2, int srcY2, 
	                                         int sourceWidth,int sourceHeight, VBIGraphicsConfiguration config,
	                                         int flip, boolean drawAsClip)
  {
	  // maxWidth, maxHeight and columns are computed exactly as in
	  // checkCreateOrUploadTilesForImage, so the tile at column c, row r sits at c + r * columns.
	  // Changing the tile size in one method but not the other breaks the lookup.
	  int[] textureCache = config.getTextureCache();
	  // For a 1500-pixel width with KMaxTextureSize 1024, GetGoodTextureWidth gives 2048, so tiles
	  // are 1024 wide and columns is 2.
	  int maxWidth = Math.min(KMaxTextureSize, GetGoodTextureWidth(sourceWidth));
	  int maxHeight = Math.min(KMaxTextureSize, GetGoodTextureHeight(sourceHeight));
	  int columns = (sourceWidth / maxWidth) + ((sourceWidth % maxWidth) == 0 ? 0 : 1);
	  int x1, y1, x2, y2;
	  
	  int imageType = BasicPen.GetBackOffImageType(source);
	  int bitsPerPixel = BasicPen.GetBackOffBitsPerPixel(source);
	  
	  // sr1/sc1 are the tile row/column, sro/sce the offsets inside that tile
	  for(y1 = dstY1; y1 < dstY2; y1 += (y2 - y1)) {
	  	int dw =  dstY2 - y1;
	  	int sy1 = srcY1 + (y1 - dstY1);
	  	int sro = sy1 % maxHeight;
	  	int sr1 = sy1 / maxHeight;
	  	int dh =  dw < (maxHeight - sro) ? dw : (maxHeight - sro);
	  	y2 = y1 + dh;
        // From here the source rectangle is in the tile's own coordinates, not the image's.
        sy1 = sro;
        int sy2 = sro + dh;
        
        for(x1 = dstX1; x1 < dstX2; x1 += (x2 - x1)) {
        	int dw2 = dstX2 - x1;
        	int sx1 = srcX1 + (x1 - dstX1);
        	int sce = sx1 % maxWidth;
        	int sc1 = sx1 / maxWidth;
        	int dw3 = dw2 < (maxWidth - sce) ? dw2 : (maxWidth - sce);
        	x2 = x1 + dw3;
        	sx1 = sce;
        	int sx2 = sce + dw3;
            // Source and destination spans have equal length, so each tile piece is drawn
            // unscaled.
            glDrawTexture(pen.fGLContext, textureCache[sc1 + (sr1 * columns)],
            		x1, y1, x2, y2,
                    sx1, sy1, sx2, sy2,
                    bitsPerPixel, imageType, flip, drawAsClip);
        }
	  }
	  return true;
  }

  final static void checkCreateOrUploadTilesForImage(GLPen pen, BufferedImage source,
                                         int sourceWidth,int sourceHeight, VBIGraphicsConfiguration config) 
  {
	  
	  //Determine if the pixels have changed since the last time we cached the image.
	  //If they haven't we don't have to do anything.
	  boolean pixelsDirty = config.testAndSetPixelsDirty(false) || config.getWritable();
	  int[] textureCache = config.getTextureCache();
	  int maxWidth = Math.min(KMaxTextureSize, GetGoodTextureWidth(sourceWidth));
	  int maxHeight = Math.min(KMaxTextureSize, GetGoodTextureHeight(sourceHeight));

	  boolean initialize = false;
	  // A missing cache means first use. Rows and columns round up: a 1500x600 image with
	  // 1024-pixel tiles (GetGoodTextureHeight(600) is 1024) gives 2 columns by 1 row.
	  if (textureCache == null) {
		  initialize = true;
		  int columns = (sourceWidth / maxWidth) + ((sourceWidth % maxWidth) == 0 ? 0 : 1);
		  int rows = (sourceHeight / maxHeight) + ((sourceHeight % maxHeight) == 0 ? 0 : 1);
		  textureCache = new int[columns * rows];
	  }
	  
	  //If it's a new cache - we have to build the cache, if the pixelsDirty is true
	  //then we need to upload new textures and rebuild the cache.
	  if (initialize || pixelsDirty) {
	      // Tiles are cut from the image returned by glBackoffToOtherImageIfNecessary, and that
	      // image's own width and height are passed along.
	      BufferedImage img = BasicPen.glBackoffToOtherImageIfNecessary(source);
		  int tile = 0;
		  // Tiles are visited row by row and left to right within a row, so the running tile
		  // number matches the c + r * columns lookup in drawTilesForImage. Edge tiles are
		  // clipped: the second column of a 1500-wide image spans 1024 to 1500.
		  for(int a = 0; a < sourceHeight; a += maxHeight) {
			  int sy1 = a;
			  int sy2 = sy1 + Math.min((sourceHeight - sy1), maxHeight);
			  for(int b = 0; b < sourceWidth; b += maxWidth, tile++) {
				  int sx1 = b;
				  int sx2 = sx1 + Math.min((sourceWidth - sx1), maxWidth);
				  if (initialize) {
				      // A -1 slot makes getTextureFromSubImage create a new texture for this tile.
				      textureCache[tile] = -1;
				  }
				  getTextureFromSubImage(pen, img, sx1,sy1, sx2, sy2, img.getWidth(), img.getHeight(),
						  fCacheOutValuesC, pixelsDirty, kDontForceNewTexture, kDontDrawAsClip,
						  textureCache[tile]);
				  //If the texture ID has changed - update our cache.
				  textureCache[tile] = fCacheOutValuesC[0];
			  }
		  }
		  // An existing cache was updated in place, so only a newly built array has to be stored
		  // on the configuration.
		  if (initialize) {
			  config.setTextureCache(textureCache);
		  }
	  }
  }
  
  /**
   * Returns the texture id it drew with, or -1 when there is none, in which case nothing is drawn.
   * Its only caller, masterDrawImage, passes writable as false.
   */
  final static int masterDrawImageTextureUploadAndDraw(GLPen pen, BufferedImage source,
                                         int dstX1,int dstY1,int dstX2, int dstY2, 
                                         int srcX1, int srcY1,int srcX2, int srcY2, 
                                         int sourceWidth,int sourceHeight, VBIGraphicsConfiguration config,
                                         int flip,boolean drawAsClip, boolean writable, int currentTextureID)
  {
	  int textureID;
	  int[] out = fCacheOutValuesB;
      //If the imagecache dirtyPixels flag is set, get the new texture
      boolean pixelsDirty = config.testAndSetPixelsDirty(writable);
	  int imageType = BasicPen.GetBackOffImageType(source); 
	  // An existing id is reused without any upload when the image is neither writable nor
	  // reported dirty. Otherwise getTextureForImage uploads into fCacheOutValuesB, and the type
	  // it reports replaces the backoff type.
	  if ((currentTextureID == -1) || writable || pixelsDirty) {
		      getTextureForImage(pen, source, sourceWidth, sourceHeight, out, writable || pixelsDirty, false, false, currentTextureID);
		      textureID = out[0];
		      imageType = out[ 1 ];
	  } else {
		  textureID = currentTextureID;
	  }
	  if (textureID != -1) {
	      glDrawTexture(pen.fGLContext,textureID,
	        dstX1,dstY1,dstX2, dstY2,
	        srcX1, srcY1,srcX2, srcY2, 
	        BasicPen.GetBackOffBitsPerPixel(source), imageType, flip, drawAsClip);
	  }
	  return textureID;
  }
  
  /**
   * Scales the requested source rectangle into the top-left corner of a shared scratch image with
   * Java2D, then sends that image to glDrawImageAsPixels, so scaling and format conversion happen
   * before the native call.
   */
  final static void masterDrawBackOffANYDrawPixels(GLPen pen, BufferedImage img1,
                                         int dstX1,int dstY1,int dstX2, int dstY2, 
                                         int srcX1, int srcY1,int srcX2, int srcY2, 
                                         int imageWidth,int imageHeight,
                                         int flip,boolean madeIntoClips) 
  {

	int dstWidth = dstX2 - dstX1;
	int dstHeight = dstY2 - dstY1;
	    
	int cachedWidth = 0;
	int cachedHeight = 0;
	if (fCachedDrawPixelsImage != null)
	{
		cachedWidth = fCachedDrawPixelsImage.getWidth();
		cachedHeight = fCachedDrawPixelsImage.getHeight(); 
	}

	// The scratch image only grows, each edge becoming the larger of its old size and the
	// destination size: a 300x100 cache followed by a 200x150 draw becomes 300x150. Its type comes
	// from the image being drawn when it is recreated.
	if ((fCachedDrawPixelsImage == null) || (cachedWidth < dstWidth) || (cachedHeight < dstHeight)) {
		cachedWidth = (cachedWidth >= dstWidth ? cachedWidth : dstWidth);
		cachedHeight = (cachedHeight >= dstHeight ? cachedHeight : dstHeight);
		fCachedDrawPixelsImage = getImage(img1, cachedWidth, cachedHeight);
		fCachedDrawPixelsImageGraphics = (PenGraphics)fCachedDrawPixelsImage.getGraphics();
	}
	// Only the destination-sized corner is cleared and redrawn; pixels beyond it may hold earlier
	// draws and are excluded by the 0, 0, dstWidth, dstHeight source rectangle passed below.
	fCachedDrawPixelsImageGraphics.alphaClearRect(0,0,dstWidth, dstHeight);
	fCachedDrawPixelsImageGraphics.setComposite(AlphaComposite.SrcOver);
	fCachedDrawPixelsImageGraphics.drawImage(img1, 0,0,dstWidth,dstHeight, srcX1,srcY1, srcX2,srcY2,
								 null);

	int type = img1.getType();

	// Type 0 is BufferedImage.TYPE_CUSTOM, which is reported to the native call as premultiplied
	// ARGB.
	if (type == 0)
		type = BufferedImage.TYPE_INT_ARGB_PRE;

	// The full cached width and height are passed as the image size, while the source rectangle
	// selects the freshly drawn corner.
	pen.fPenInactiveErrorsOccured = glDrawImageAsPixels(pen.fGLContext, fCachedDrawPixelsImage, BasicPen.getPixels(fCachedDrawPixelsImage.getType(), (fCachedDrawPixelsImage.getRaster()).getDataBuffer()), cachedWidth, cachedHeight, dstX1,dstY1,dstX2, dstY2,
							0,0,dstWidth,dstHeight,
							BasicPen.getBitsPerPixel(fCachedDrawPixelsImage), type, flip, madeIntoClips);
  }

  /**
   * Draws directly from the image's own pixel data with no scaling. It returns false and draws
   * nothing unless pixel data is available, the source width equals the image width, and the
   * destination exactly matches the image's width and height.
   */
  final static boolean masterDrawBackOffJavaPixels(GLPen pen, BufferedImage img1,
			 int dstX1,int dstY1,int dstX2, int dstY2, 
			 int srcX1, int srcY1,int srcX2, int srcY2, 
			 int imageWidth,int imageHeight,
			 int flip,boolean madeIntoClips) 
  {
	  boolean success = false;  

	  BufferedImage img = BasicPen.glBackoffToOtherImageIfNecessary(img1);
	  DataBuffer imageDataBuffer = BasicPen.getRaster(img).getDataBuffer();
	  Object data = BasicPen.getPixels(img.getType(), imageDataBuffer);
	  if ((data != null) && (imageWidth == srcX2 - srcX1) && (imageHeight == dstY2 - dstY1) &&
			  (imageWidth == dstX2 - dstX1) && (imageHeight == dstY2 - dstY1)) {
          pen.fPenInactiveErrorsOccured = glDrawImageAsPixels(pen.fGLContext, img, data, imageWidth, imageHeight, dstX1,dstY1,dstX2, dstY2,
                           srcX1, srcY1,srcX2, srcY2,
                           BasicPen.getBitsPerPixel(img), img.getType(), flip, madeIntoClips);
	    success = true;
	  }
      return success;
}
  
  final static int GetGoodTextureWidth(int width)
  {
      // Rounds up to a power of two, starting from 2 and never below KMinTextureSize: 100 gives
      // 128, 128 stays 128, 5 gives 8, and 0 or a negative size gives 8.
      int size = 2;
      while (size < width)
           size *= 2;
      return (size < KMinTextureSize ? KMinTextureSize : size);
  }

  final static int GetGoodTextureHeight(int height)
  {
      // Same rounding as GetGoodTextureWidth, applied to heights.
      int size = 2;
      while (size < height)
           size *= 2;
      return (size < KMinTextureSize ? KMinTextureSize : size);
  }



  static boolean getImageIsWritable(BufferedImage img)
  {
	VBIGraphicsConfiguration config = (VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(img);
	return config.getWritable();
  }

  static int getGWorldBaseAddress(BufferedImage img)
  {
	// Returns the native pixel address for NativePixelsDataBuffer and MacGWorldDataBuffer images
	// and -1 for any other buffer; callers test for -1 to choose a path.
	if (BasicPen.getRaster(img).getDataBuffer() instanceof NativePixelsDataBuffer)
        return ((NativePixelsDataBuffer)BasicPen.getRaster(img).getDataBuffer()).getPixels();
	else if (BasicPen.getRaster(img).getDataBuffer() instanceof MacGWorldDataBuffer)
 		return ((MacGWorldDataBuffer)BasicPen.getRaster(img).getDataBuffer()).getPixelBaseAddr();
	return -1;
  }

  static int getImageRowPixelWidth(BufferedImage img)
  {
		// Row length in pixels, which can exceed the image width for native buffers: byte row
		// lengths are divided by 4, assuming 32-bit pixels. Other buffers report the image width.
		if (BasicPen.getRaster(img).getDataBuffer() instanceof NativePixelsDataBuffer)
		    return ((NativePixelsDataBuffer)BasicPen.getRaster(img).getDataBuffer()).getRowBytes()/4;
		else if (BasicPen.getRaster(img).getDataBuffer() instanceof MacGWorldDataBuffer)
	 	    return ((MacGWorldDataBuffer)BasicPen.getRaster(img).getDataBuffer()).getScanlineStride()/4;
		else
			return img.getWidth();
  }

  // ********************************* NATIVE TEXTURE BACKOFF PATH
  static int getIndexFromSize(int width, int height)
  {
    // Both edges are rounded up to powers of two and the table is searched in order. With the 512
    // table, 100x20 rounds to 128x32, found at index 2 * 7 + 4 = 18; sizes above the largest table
    // edge give -1.
    int ndx = 0;
    boolean found = false;
    int goodWidth =  GetGoodTextureWidth(width);
    int goodHeight =  GetGoodTextureHeight(height);
	
    while ((ndx <= kNumberOfReusedTextures) && !found)
      {
	int textureWidth = kTextureSizes[ndx][0];
	int textureHeight =kTextureSizes[ndx][1];
	if ((goodWidth == textureWidth) && (goodHeight == textureHeight)) 
	  {
	    found = true;
	  } 
	else
	  {
	    ndx++;
	  }
      }
    if (found)
      return ndx;
    else
      return -1;
  }


  // Get the reusable texture for the power-of-two size that fits the given size,
  // creating it the first time it is needed
  static int getCorrectTextureForSize(GLPen pen, int width, int height,int nativeBaseAddress)
  {
    // The lock keeps two callers from both creating a texture for the same empty slot.
    synchronized(sImageBlitterLock)
      {
	int texture = -1;
	// Sizes beyond the largest table edge, or with no table entry, return -1 without touching the
	// pools.
	if ((width <= kMaxWidth) && (height <= kMaxHeight))
	  {
	    int ndx = getIndexFromSize(width,height);
	    if (ndx >= 0) 
	      {
		// A base address above zero selects the native pool; 0 and -1 select the other pool, and
		// that same value is passed when its texture is created.
		if (nativeBaseAddress > 0)
		  {
		    if (sNativeResuableTextures[ndx] == 0)
		      {
			int textWidth = kTextureSizes[ndx][0];
			int textHeight = kTextureSizes[ndx][1];
			// Textures are created at the table size with 32 bits per pixel and -1 as the id, so
			// one texture serves every later image that rounds to that size.
			sNativeResuableTextures[ndx] = glGetTextureForImage(pen.fGLContext,-1,32, textWidth, textHeight,nativeBaseAddress);
		      }
		    texture = sNativeResuableTextures[ndx];
		  }
		else
		  {
		    if (sResuableTextures[ndx] == 0)
		      {
			int textWidth = kTextureSizes[ndx][0];
			int textHeight = kTextureSizes[ndx][1];
			sResuableTextures[ndx] = glGetTextureForImage(pen.fGLContext,-1,32, textWidth, textHeight,nativeBaseAddress);	
		      }
		    texture = sResuableTextures[ndx];
		  }
            }

	  }
	return texture;
      }
  }

  // drawimage path ****************************** Note: called by masterDrawImage
  static final boolean masterDrawImageUsingOneShotTextureUpload(GLPen pen,BufferedImage img, 
			int dstX1,int dstY1,int dstX2, int dstY2, 
	        int srcX1,int srcY1,int srcX2, int srcY2, 								    
	        int flip,
		boolean imageWillBeDrawnAsAClipRect)
  {
    int textureID = 0;
    //****************************** upload the image into a reusable texture of a good size and draw it
	//****************************** native pixel data or java pixels
	int userSpaceWidth = srcX2 - srcX1;
	int userSpaceHeight = srcY2 - srcY1;
	int currentTextureID = -1;
    // With kUseNativeImageBackOffPath on, the lookup receives the base address, so an image with
    // native pixels draws from the native pool; otherwise -1 always selects the other pool. The
    // lookup uses the source rectangle's size, not the image's.
    int baseAddress = getGWorldBaseAddress(img);
	if (GLPen.kUseNativeImageBackOffPath)
		currentTextureID = getCorrectTextureForSize(pen,userSpaceWidth,userSpaceHeight,baseAddress);
	else
		currentTextureID = getCorrectTextureForSize(pen,userSpaceWidth,userSpaceHeight,-1);
	
    // When no pooled texture fits, nothing is drawn, yet the method still returns true.
    if (currentTextureID > 0)
      {
	// The native branch hands the memory address and stored row length to
	// glBackOffPathDrawMallocImage, together with the texture's power-of-two size. Other images go
	// through glBackoffToOtherImageIfNecessary and glDrawNativeImageOneShotTextureUpload.
	if (GLPen.kUseNativeImageBackOffPath  && baseAddress != -1) {
		int textureWidth =  GetGoodTextureWidth(userSpaceWidth);
		int textureHeight =  GetGoodTextureHeight(userSpaceHeight);
		
	    pen.fPenInactiveErrorsOccured = glBackOffPathDrawMallocImage(pen.fGLContext,currentTextureID,
				       BasicPen.getPixels(img.getType(), BasicPen.getRaster(img).getDataBuffer()), baseAddress, getImageRowPixelWidth(img),
				       textureWidth, textureHeight,
				       dstX1,dstY1,dstX2, dstY2,
				       srcX1, srcY1,srcX2, srcY2, 
				       BasicPen.getBitsPerPixel(img), 0, 							    
				       flip,imageWillBeDrawnAsAClipRect);
	} else {
		BufferedImage imageToDraw = BasicPen.glBackoffToOtherImageIfNecessary(img);
		int type = imageToDraw.getType();
				
		pen.fPenInactiveErrorsOccured = glDrawNativeImageOneShotTextureUpload(pen.fGLContext,currentTextureID,
				       BasicPen.getPixels(imageToDraw.getType(), BasicPen.getRaster(imageToDraw).getDataBuffer()), getGWorldBaseAddress(imageToDraw), getImageRowPixelWidth(imageToDraw),
				       dstX1,dstY1,dstX2, dstY2,
				       srcX1, srcY1,srcX2, srcY2, 
				       BasicPen.getBitsPerPixel(imageToDraw),type,
				       flip,imageWillBeDrawnAsAClipRect);
	}
      }
	
    return true;
  }


	  /**
	   * Like the image one-shot path but for a bare Raster: it always uses the non-native pool,
	   * passes -1 as base address and the raster width as row length, and derives the pixel type
	   * from the raster and colour model. Returns false only when no pooled texture fits.
	   */
	  final static boolean masterDrawRasterUsingOneShotTextureUpload(GLPen pen, Raster raster,ColorModel colorModel, 
				int dstX1,int dstY1,int dstX2, int dstY2, 
		        int srcX1,int srcY1,int srcX2, int srcY2, 								    
		        int flip,
			boolean imageWillBeDrawnAsAClipRect)
	  {
	    boolean success = false;
	    int userSpaceWidth = srcX2 - srcX1;
	    int userSpaceHeight = srcY2 - srcY1;
  		//****************************** upload the raster pixels into a reusable texture and draw it
	    int currentTextureID;
		currentTextureID = getCorrectTextureForSize(pen,userSpaceWidth,userSpaceHeight,-1);
		
	    if (currentTextureID > 0)
	      {
	
	    		int type = BasicPen.GetBIImageTypeFromRasterAndColorModel(raster,colorModel);
			pen.fPenInactiveErrorsOccured = glDrawNativeImageOneShotTextureUpload(pen.fGLContext,currentTextureID,
					       BasicPen.getPixels(type,raster.getDataBuffer()), -1, raster.getWidth(),
					       dstX1,dstY1,dstX2, dstY2,
					       srcX1, srcY1,srcX2, srcY2, 
					       BasicPen.GetBitsPerPixel(type),type, 							    
					       flip,imageWillBeDrawnAsAClipRect);
			success = true;
	      }
	    return success;
	  }

  // ********************************* TEXTURING

  final static void getTextureFromSubImage(GLPen pen, BufferedImage img,int x1,int y1,int x2,int y2,int imageWidth, int imageHeight, int[] out,
                                               boolean forceReUploadTexture, boolean forceNewTexture, boolean debug, int currentTextureID)
  {
  	  if (debug) {
	  	   Thread.dumpStack();
	  }
  
      // Uploads only the rectangle x1, y1 to x2, y2, into a texture sized to that rectangle's
      // powers of two. A -1 id, or forceNewTexture, asks the native call for a new texture. Empty
      // rectangles or ones larger than KMaxTextureSize leave the id as given, and out[1] always
      // receives img.getType().
      VBIGraphicsConfiguration config = (VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(img);
      int imageType;
      imageType = img.getType();

      int longestWidth = KMaxTextureSize;
      int longestHeight = KMaxTextureSize;
      
      int textureID = currentTextureID;
      
      if (forceNewTexture)
	{
	  textureID = -1;
	}

      // ******* no texture or image has changed
      if (((textureID == -1) || forceReUploadTexture))
	{
		Object data = null;
		int width = x2-x1;
		int height = y2-y1;
		if ((width <= longestWidth) && (height <= longestHeight)
				&& (width > 0) && (height > 0)) {
			int textureWidth = GetGoodTextureWidth(width);
			int textureHeight = GetGoodTextureHeight(height);
			BufferedImage imageToDraw = img;
			imageType = imageToDraw.getType();
			textureID = glGetTextureFromSubImageAnySize(pen.fGLContext,textureID,
					BasicPen.getPixels(imageToDraw.getType(), BasicPen
							.getRaster(imageToDraw).getDataBuffer()), 
							getGWorldBaseAddress(imageToDraw), getImageRowPixelWidth(imageToDraw),
					BasicPen.getBitsPerPixel(imageToDraw), imageType, textureWidth,
					textureHeight,x1,y1,x2,y2);

			// Each successful upload is also recorded on the image configuration with
			// sTextureSeed; for tiled images each tile overwrites the previous one, so the last
			// uploaded tile's id remains.
			config.setTextureID(textureID, sTextureSeed);
		}
	}
	out[0] = textureID;
	out[1] = imageType;
  }

  final static void getTextureForImage(GLPen pen, BufferedImage img,int neededWidth, int neededHeight,int[] out)
  {
	// Uses the id cached on the image's configuration and uploads only when there is none.
	GLImageBlitter.getTextureForImage(pen,img,neededWidth, neededHeight,out,false,false,false,-1);
  }

  final static void getTextureForImage(GLPen pen, BufferedImage img,int neededWidth, int neededHeight,int[] out,
                        boolean forceReUploadTexture, boolean forceNewTexture, boolean pad, int currentTextureID)
  {
      VBIGraphicsConfiguration config = (VBIGraphicsConfiguration)MacDirectColorModel.GetImageConfiguration(img);
      // A -1 argument means use the id cached on the configuration, so callers without an id of
      // their own still reuse it.
      if (currentTextureID == -1)
		currentTextureID = config.getTextureID();
      // out[1] receives this backoff type even when a padded copy is what gets uploaded.
      int imageType = BasicPen.GetBackOffImageType(img);

      int longestWidth = KMaxTextureSize;
      int longestHeight = KMaxTextureSize;
      
      int textureID = currentTextureID;
      
      if (forceNewTexture)
	{
	  textureID = -1;
	}

      // ******* no texture or image has changed
      if (((textureID == -1) || forceReUploadTexture))
	{
	  BufferedImage imageToDraw = BasicPen.glBackoffToOtherImageIfNecessary(img);
  	  // Needed sizes outside 1 to KMaxTextureSize skip the upload and return the incoming id,
  	  // which may be -1.
  	  if ((neededWidth <= longestWidth) &&
	      (neededHeight <= longestHeight) && (neededWidth > 0) && (neededHeight > 0))
	    {
      	  int bestGoodWidth =  GetGoodTextureWidth(neededWidth);
      	  int bestGoodHeight =  GetGoodTextureHeight(neededHeight);

          // pad: fill the whole texture by repeating the image
          if (pad) 
      	  {

      	  	// Repeats the image across a power-of-two copy with SRC compositing so every texel
      	  	// holds image pixels. A 100x20 image gives a 128x32 copy drawn at x 0 and 100 and y 0
      	  	// and 20, the later copies clipped at the edge; the needed size then becomes the whole
      	  	// copy.
      	  	BufferedImage tempImage = GLImageBlitter.getImage(bestGoodWidth ,bestGoodHeight ); 

            Graphics g = tempImage.getGraphics();
            AlphaComposite acScr = AlphaComposite.getInstance(AlphaComposite.SRC,1.0f);
            ((Graphics2D)g).setComposite(acScr);
            for (int y = 0; y < bestGoodHeight; y += imageToDraw.getHeight()) {
            	for (int x = 0; x < bestGoodWidth; x += imageToDraw.getWidth()) {
    	            g.drawImage(imageToDraw, x, y, null);
            	}
            }
   
    	    neededWidth = bestGoodWidth;
    	    neededHeight = bestGoodHeight;
      	    imageToDraw = tempImage;
          }

	      int type = imageToDraw.getType();
	      
		// neededWidth and neededHeight give the area to fill and bestGoodWidth and bestGoodHeight
		// the texture size; a -1 id asks for a new texture.
		textureID = glGetTextureFromImageAnySize(pen.fGLContext,textureID,
				    BasicPen.getPixels(imageToDraw.getType(),BasicPen.getRaster(imageToDraw).getDataBuffer()), getGWorldBaseAddress(imageToDraw),
				    getImageRowPixelWidth(imageToDraw), BasicPen.getBitsPerPixel(imageToDraw), type, neededWidth, neededHeight, bestGoodWidth, bestGoodHeight);

	  config.setTextureID(textureID,sTextureSeed);
	    } 
	}

      out[0] = textureID;
      out[1] = imageType;
  }


  //***************** must be called when the screen is deleted

  static int sTextureDeletionContext = -1;

  /**
   * DeleteTexture has no effect until this is set to a context other than -1.
   */
  public static void setTextureDeletionContext(int contextID)
  {
    sTextureDeletionContext = contextID;
  }

  /**
   * Every texture is deleted in the stored deletion context, whichever context created it; the
   * call is dropped while no context is set.
   */
  public static void DeleteTexture(int textureID)
  {
    if (sTextureDeletionContext != -1) {
	glDeleteTexture(sTextureDeletionContext,textureID);
    }
  }
}
