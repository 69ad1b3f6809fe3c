/*
 * Builds and draws a red-tinted 3D highlight around a selected area. buildArea adds one box per
 * polygon point, spanning from just below the region bottom to above its top, plus a triangulated
 * cap slightly above the boxes, all in one mesh part. It then posts finishBuild to the GL thread,
 * which ends the ModelBuilder and swaps in the new model. buildArea and finishBuild share
 * modelBuilder, so begin and end alternate. render draws the model only once a build has finished.
 */
package com.talderex.isometricviewer.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.BoxShapeBuilder;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class AreaHighlight {

    /**
     * Set by finishBuild; until the first build ends, render draws nothing.
     */
    private boolean built = false;
    /**
     * Cap vertices, three floats (x, y, z) per polygon point, reused across builds.
     */
    private FloatArray vertices = new FloatArray();
    private EarClippingTriangulator triangulator = new EarClippingTriangulator();
    private ModelBuilder modelBuilder;
    private Model model;
    private ModelBatch modelBatch;
    private ModelInstance instance;
    private Material material;
    /**
     * Scratch corners reused for every box, so the loop allocates no vectors.
     */
    private Vector3 corner1 = new Vector3();
    private Vector3 corner2 = new Vector3();
    private Vector3 corner3 = new Vector3();
    private Vector3 corner4 = new Vector3();
    private Vector3 corner5 = new Vector3();
    private Vector3 corner6 = new Vector3();
    private Vector3 corner7 = new Vector3();
    private Vector3 corner8 = new Vector3();


    public AreaHighlight(){
        modelBuilder = new ModelBuilder();
        // Blending with GL_DST_COLOR and GL_ZERO multiplies the framebuffer colour by the
        // material's red, tinting what lies beneath; culling is off so faces show from both sides.
        material = new Material(ColorAttribute.createDiffuse(1, 0, 0, 1), new BlendingAttribute(GL20.GL_DST_COLOR, GL20.GL_ZERO), new IntAttribute(IntAttribute.CullFace, GL20.GL_NONE));
        modelBatch = new ModelBatch();
    }

    private void finishBuild(BuildCallback callback) {
        // Runs on the GL thread via postRunnable. The model of an earlier build is freed first.
        if (model != null) model.dispose();
        model = modelBuilder.end();
        instance = new ModelInstance(model);
        built = true;
        if(callback != null) callback.finish();
    }

    public void buildArea(final Array<Vector3> polygonPoints, float[] xzPolygonPoints, float regionBottomY, float regionTopY, BuildCallback callback){
        // Boxes run from half a unit below regionBottomY to 32.5 above regionTopY; bottom 0 and
        // top 64 give -0.5 to 96.5.
        float topPoint = regionTopY + 32f + 0.5f;
        float bottomPoint = regionBottomY - 0.5f;
        boolean begun = false;
        try{
            modelBuilder.begin();
            begun = true;
            vertices.clear();
            // Three floats are stored per point.
            vertices.ensureCapacity(polygonPoints.size * 3);
            // All boxes and the cap share this one triangle part, with positions only and the tint
            // material.
            MeshPartBuilder meshPartBuilder = modelBuilder.part("box", GL20.GL_TRIANGLES, VertexAttributes.Usage.Position, material);
            for(int index = 0; index < polygonPoints.size; index++){
                Vector3 p = polygonPoints.get(index);
                // Offsets point towards the origin on each axis
                float xOuterIndent = p.x > 0 ? -16f : 16f;
                float zOuterIndent = p.z > 0 ? -16f : 16f;
                float xInnerIndent = p.x > 0 ? -0.5f : 0.5f;
                float zInnerIndent = p.z > 0 ? -0.5f : 0.5f;
                // Whatever the signs, each box spans p ± 16.5 on x and z; p.x = 100 gives x from
                // 83.5 to 116.5, p.x = -100 gives -116.5 to -83.5. Only the corner order flips.
                corner1.set(p.x - xOuterIndent - xInnerIndent, bottomPoint, p.z - zOuterIndent - zInnerIndent);
                corner2.set(p.x - xOuterIndent - xInnerIndent, bottomPoint, p.z + zOuterIndent + zInnerIndent);
                corner3.set(p.x - xOuterIndent - xInnerIndent, topPoint, p.z - zOuterIndent - zInnerIndent);
                corner4.set(p.x - xOuterIndent - xInnerIndent, topPoint, p.z + zOuterIndent + zInnerIndent);
                corner5.set(p.x + xOuterIndent + xInnerIndent, bottomPoint, p.z - zOuterIndent - zInnerIndent);
                corner6.set(p.x + xOuterIndent + xInnerIndent, bottomPoint, p.z + zOuterIndent + zInnerIndent);
                corner7.set(p.x + xOuterIndent + xInnerIndent, topPoint, p.z - zOuterIndent - zInnerIndent);
                corner8.set(p.x + xOuterIndent + xInnerIndent, topPoint, p.z + zOuterIndent + zInnerIndent);
                BoxShapeBuilder.build(meshPartBuilder, corner1, corner2, corner3, corner4, corner5, corner6, corner7, corner8);

                // The cap vertex keeps the point's x and z and sits 0.8 above the box tops.
                vertices.add(p.x);
                vertices.add(topPoint + 0.8f);
                vertices.add(p.z);
            }
            // Triangulation needs at least 3 points. Its indices point into vertices, so
            // xzPolygonPoints must list the same points in the same order.
            if(polygonPoints.size >= 3)
                meshPartBuilder.addMesh(vertices.toArray(), triangulator.computeTriangles(xzPolygonPoints).toArray());
            // Ending the builder creates GL meshes, so it runs on the GL thread.
            Gdx.app.postRunnable(() -> finishBuild(callback));
        }catch (GdxRuntimeException exc){
            Gdx.app.error("tester", "can't build selected area: " + exc.getMessage());
            // A build that fails after begin is still ended, so the next begin works, and the
            // callback still runs.
            if (begun)
                Gdx.app.postRunnable(() -> finishBuild(callback));
        }
    }

    /**
     * Frees the batch and the last built model; render must not run afterwards.
     */
    public void dispose(){
        if(modelBatch != null){
            modelBatch.dispose();
        }
        if(vertices != null){
            vertices.clear();
        }
        if(model != null){
            model.dispose();
        }
    }

    /**
     * Draws with its own ModelBatch using the camera's matrices.
     */
    public void render(PerspectiveCamera camera) {
        if(built) {
            modelBatch.begin(camera);
            modelBatch.render(instance);
            modelBatch.end();
        }
    }

    /**
     * Called on the GL thread after finishBuild swaps in the new model, also after a failed build.
     */
    public interface BuildCallback{
        void finish();
    }
}
