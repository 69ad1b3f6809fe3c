/*
 * A lazy singleton that owns the viewer's assets. The constructor queues the blocks texture and
 * atlas on an AssetManager and builds the font and GUI skin right away. The queued assets can be
 * fetched only after updateAssets has returned true. Then getBlocksAtlas flips the regions
 * vertically, and populateUvMap pushes each region's UV rectangle to native code. dispose releases
 * everything, clears the native UV map and drops the instance so getInstance builds a new one.
 */
package com.talderex.isometricviewer.Utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;
import com.talderex.isometricviewer.ViewerConstants;

import java.util.Locale;

public final class ResourceManager {

  /**
   * AssetManager loads through repeated update calls; get throws GdxRuntimeException for an asset
   * that is not loaded yet.
   */
  private AssetManager assets = new AssetManager();
  private TextureAtlas atlas;

  private BitmapFont font;
  private Skin skin;

  private I18NBundle bundle;

  private String fragmentShaderCache;
  private String vertexShaderCache;

  /**
   * the only downside of singleton is that u have to dispose ResourceManager on your own
   */
  private static volatile ResourceManager instance = null;


  private ResourceManager() {
    // loading blocks atlas
    TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
    // Mipmaps are generated so this minification filter has levels to pick from, while
    // magnification stays nearest-texel and pixelated.
    params.minFilter = Texture.TextureFilter.MipMapNearestNearest;
    params.magFilter = Texture.TextureFilter.Nearest;
    params.genMipMaps = true;
    assets.load("blocksAtlas.png", Texture.class, params);
    assets.load("blocksAtlas.txt", TextureAtlas.class);

    // loading font
    font = new BitmapFont();
    // The scale is screen height over the reference height, so a screen twice the reference height
    // draws text at double size.
    font.getData().setScale(Gdx.graphics.getHeight() / ViewerConstants.REFERENCE_HEIGHT);

    // loading atlas for GUI
    atlas = new TextureAtlas(Gdx.files.internal("guiAtlas.txt"));
    skin = new Skin(atlas);
  }

  public static ResourceManager getInstance() {
    // This is double-checked locking; the volatile field makes the finished instance visible to
    // other threads.
    if (instance == null) {
      synchronized (ResourceManager.class) {
        if (instance == null) {
          instance = new ResourceManager();
        }
      }
    }
    return instance;
  }


  public static native void nativeSetUV(String name, float[] data);

  // clear uv map
  public static native void nativeUVMapClear();

  public static native boolean nativeUVMapIsEmpty();

  // set new uv for every block
  public static void populateUvMap() {
    // The map is filled only while empty, so repeat calls do nothing until dispose clears it.
    if (nativeUVMapIsEmpty()) {
      try {
        // One array is reused, and all six floats are rewritten for each region before it is
        // passed to native code.
        float[] arr = new float[6];
        // getBlocksAtlas throws if the atlas has not finished loading; the catch below turns that
        // into an app exit.
        Array<TextureAtlas.AtlasRegion> textures = ResourceManager.getInstance().getBlocksAtlas().getRegions();
        for (int i = 0; i < textures.size; i++) {
          TextureAtlas.AtlasRegion tex = textures.get(i);
          arr[0] = tex.getU();
          arr[1] = tex.getV();
          arr[2] = tex.getU2();
          arr[3] = tex.getV2();
          // inverse of the region width in pixels
          arr[4] = 1f / tex.getRegionWidth();
          // pixel width in tex coords
          arr[5] = 1f / ResourceManager.getInstance().getBlocksTexture().getWidth();
          ResourceManager.nativeSetUV(tex.name, arr);
        }
      } catch (GdxRuntimeException e) {
        Gdx.app.exit();
      }
    } else {
      Gdx.app.log("tester", "uv map is not empty");
    }
  }


  public void dispose() {
    // Because instance is cleared at the end, a second dispose does nothing.
    if (instance != null) {
      try {
        assets.dispose();
      } catch (GdxRuntimeException e) {
        Gdx.app.error("tester", "resource manager dispose: " + e.getMessage());
      }

      if (atlas != null)
        atlas.dispose();

      if (font != null)
        font.dispose();

      skin.dispose();
      nativeUVMapClear();
      // After this, getInstance constructs a new manager with a fresh AssetManager.
      instance = null;
    }
  }

  public Texture getBlocksTexture() {
    return assets.get("blocksAtlas.png", Texture.class);
  }

  public TextureAtlas getBlocksAtlas() throws GdxRuntimeException {
    // This throws GdxRuntimeException until updateAssets has reported loading complete.
    TextureAtlas ta = assets.get("blocksAtlas.txt", TextureAtlas.class);

    // flip textures vertically
    // texture 0,0 coords indicates top left point of texture
    // while texture 0,1 coords indicates bottom left point
    // Regions already flipped by an earlier call are left as they are.
    Array<TextureAtlas.AtlasRegion> textures = ta.getRegions();
    for (int i = 0; i < textures.size; i++) {
      if (!textures.get(i).isFlipY())
        textures.get(i).flip(false, true);
    }
    return ta;
  }

  public String getBuildingFragmentShader() {
    // This file is read on every call, unlike the vertex and fragment shaders, which are cached.
    return Gdx.files.internal("shaders/fragment_building.glsl").readString();
  }

  public String getBuildingVertexShader() {
    return Gdx.files.internal("shaders/vertex_building.glsl").readString();
  }

  public BitmapFont getFont() {
    return font;
  }

  public String getHeightFragmentShader() {
    return Gdx.files.internal("shaders/fragment_height.glsl").readString();
  }

  public String getHeightVertexShader() {
    return Gdx.files.internal("shaders/vertex_height.glsl").readString();
  }

  public String getFragment2dShader() {
    return Gdx.files.internal("shaders/fragment2d.glsl").readString();
  }

  public String getFragmentShader() {
    // The source is cached on the first call, so later edits to the file are not seen.
    if (fragmentShaderCache == null) {
      fragmentShaderCache = Gdx.files.internal("shaders/fragment.glsl").readString();
    }
    return fragmentShaderCache;
  }

  public Drawable getDrawable(String name) {
    return skin.getDrawable(name);
  }

  public String getLocalizedString(String id) {
    // The bundle is loaded lazily for the default locale; calling loadBundle first or afterwards
    // replaces it.
    if (bundle == null) {
      loadBundle(Locale.getDefault());
    }
    return bundle.get(id);
  }

  public String getVertex2dShader() {
    return Gdx.files.internal("shaders/vertex2d.glsl").readString();
  }

  public String getVertexShader() {
    if (vertexShaderCache == null) {
      vertexShaderCache = Gdx.files.internal("shaders/vertex.glsl").readString();
    }
    return vertexShaderCache;
  }

  // unfortunately update can throw exceptions
  public boolean updateAssets() {
    try {
      // update returns true once every queued asset is loaded, so it is called repeatedly until
      // then.
      return assets.update();
    } catch (GdxRuntimeException e) {
      // On a load failure the app is asked to exit and false is returned.
      Gdx.app.exit();
    }
    return false;
  }

  public void loadBundle(Locale locale) {
    // createBundle picks the closest matching locale file under locale/lang, falling back to the
    // base file.
    bundle = I18NBundle.createBundle(Gdx.files.internal("locale/lang"), locale);
  }

}
