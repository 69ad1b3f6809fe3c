package com.talderex.isometricviewer.Controller.Input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talderex.isometricviewer.DebugLog;
import com.talderex.isometricviewer.ViewerConstants;

public class CameraInputController extends InputAdapter implements GestureDetector.GestureListener {

    public interface BackKeyListener {
        void onBackKey();
    }

    protected static final float MAX_HEIGHT = 16800f;
    protected static final float MIN_HEIGHT = 128f;
    /**
     * Static and not final, so changing it affects every controller instance.
     */
    protected static float zoomSpeed = 2500f;

    /*Rotate*/
    protected static final float TOUCH_SCALE = 0.25f;

    /** Increment of movement speed*/
    private static final float MOVE_ACCEL = 25f;
    /** Maximum speed*/
    private static final float MAX_MOVE_SPEED = 2000.0f;
    /** Slow speed*/
    private static final float SLOW_MOVE_SPEED = 140.0f;
   /** Slow vertical speed*/
    private static final float SLOW_VERTICAL_SPEED = 2f;
    /** Maximum vertical speed*/
    private static final float MAX_VERTICAL_SPEED = 35f;
    /**  Increment of vertical speed*/
    private static final float VERTICAL_ACCEL = 1f;

    /**
     * Shared by all instances and all move methods; the returned vectors stay valid only until the
     * next call that uses it.
     */
    protected static final Vector3 TMP_VECTOR = new Vector3();

    protected boolean inertia = false;

    protected PerspectiveCamera camera;
    protected BackKeyListener backKeyListener;

    protected float pinchDistance;
    protected float panVelocityX;
    protected float panVelocityY;

    private float moveSpeed;
    private float verticalSpeed;

    /** Temporary vector*/
    private final Vector3 tempDirection = new Vector3();

    private boolean forwardHeld = false;
    private boolean leftHeld = false;
    private boolean rightHeld = false;
    private boolean backHeld = false;
    private boolean risingHeld = false;
    private boolean fallingHeld = false;

    public CameraInputController (PerspectiveCamera camera) {
        this.camera = camera;
        Gdx.input.setCatchBackKey(false);
    }

    public CameraInputController(PerspectiveCamera camera, BackKeyListener backKeyListener) {
        this.camera = camera;

        // The back key is caught only when a listener exists; otherwise the platform handles it.
        if(backKeyListener != null) {
            this.backKeyListener = backKeyListener;
            Gdx.input.setCatchBackKey(true);
        } else {
            Gdx.input.setCatchBackKey(false);
        }
    }

    /**
     * Each key toggles its direction. Pressing a direction key while any other direction is held
     * only stops the others and returns, so a second press is needed to start the new one.
     */
    private void handleKey(int keycode) {
        if(keycode == Input.Keys.W) {
            if(!forwardHeld) {
                if(backHeld || rightHeld || leftHeld) {
                    stopMovingBack();
                    stopRight();
                    stopLeft();
                    return;
                }
                startForward(2);
            } else {
                stopForward();
            }
        }
        else if(keycode == Input.Keys.A) {
            if(!leftHeld) {
                if(backHeld || rightHeld || forwardHeld) {
                    stopRight();
                    stopMovingBack();
                    stopForward();
                    return;
                }
                startLeft(2);
            } else {
                stopLeft();
            }
        }
        else if(keycode == Input.Keys.S) {
            if(!backHeld) {
                if(leftHeld || rightHeld || forwardHeld) {
                    stopRight();
                    stopLeft();
                    stopForward();
                    return;
                }
                startMovingBack(2);
            } else {
                stopMovingBack();
            }
        }
        else if(keycode == Input.Keys.D) {
            if(!rightHeld) {
                if(backHeld || leftHeld || forwardHeld) {
                    stopLeft();
                    stopMovingBack();
                    stopForward();
                    return;
                }
                startRight(2);
            } else {
                stopRight();
            }
        }
    }

    /**
     * A speed of 2 or more gives 70, anything lower gives 2. update then adds 1 per frame while
     * the speed is below 35.
     */
    private void setVerticalSpeed (int speed) {
        verticalSpeed = speed >= 2 ? MAX_VERTICAL_SPEED * 2 : SLOW_VERTICAL_SPEED;
    }

    /**
     * A speed of 2 or more starts at 4000, twice MAX_MOVE_SPEED, and update never lowers it.
     * Anything lower starts at 140 and grows by 25 per update, reaching 2015 after 75 updates.
     */
    private void setMoveSpeed (int speed) {
        moveSpeed = speed >= 2 ? MAX_MOVE_SPEED * 2: SLOW_MOVE_SPEED;
    }

    /**
     * Begin to descend at the given speed
     *
     * @param speed The speed to descend
     */
    public void startFalling (int speed) {
        setVerticalSpeed(speed);
        fallingHeld = true;
    }

    /**
     * Begin to ascend at the given speed.
     *
     * @param speed The speed to ascend
     */
    public void startRising (int speed) {
        setVerticalSpeed(speed);
        risingHeld = true;
    }

    /**
     * Begin to move back at the given speed.
     *
     * @param speed The speed to move back
     */
    public void startMovingBack (int speed) {
        setMoveSpeed(speed);
        backHeld = true;
    }

    /**
     * Begin to move forward at the given speed.
     *
     * @param speed The speed to move forward
     */
    public void startForward (int speed) {
        setMoveSpeed(speed);
        forwardHeld = true;
    }

    /**
     * Begin to left/sidestep at the given speed.
     *
     * @param speed The speed to left/sidestep
     */
    public void startLeft (int speed) {
        setMoveSpeed(speed);
        leftHeld = true;
    }

    /**
     * Begin to right/sidestep at the given speed.
     *
     * @param speed The speed to right/sidestep
     */
    public void startRight (int speed) {
        setMoveSpeed(speed);
        rightHeld = true;
    }

    /**
     * Moves/translates camera along its view direction
     *
     * @param amount The amount to translate
     * @param clampY Clamp Y between min height and max height if true
     */
    public boolean translateAlongView(float amount, boolean clampY) {

        camera.translate(tempDirection.set(camera.direction).scl(amount));

        // Clamping puts y one unit inside the limits, keeping it strictly between 128 and 16800.
        // shiftY does no clamping.
        if(clampY) {
            Vector3 position = camera.position;
            if (position.y >= MAX_HEIGHT) position.y = MAX_HEIGHT - 1;
            if (position.y <= MIN_HEIGHT) position.y = MIN_HEIGHT + 1;
        }

        return true;
    }

    /**
     * Stop vertical descend
     */
    public void stopFalling () {
        fallingHeld = false;
    }

    /**
     * Stop vertical ascend
     */
    public void stopRising() {
        risingHeld = false;
    }

    /**
     * Stop moving back
     */
    public void stopMovingBack () {
        backHeld = false;
    }

    /**
     * Stop moving forward
     */
    public void stopForward () {
        forwardHeld = false;
    }

    /**
     * Stop left/sidestep
     */
    public void stopLeft () {
        leftHeld = false;
    }

    /**
     * Stop right/sidestep
     */
    public void stopRight () {
        rightHeld = false;
    }

    /**
     * FLing the camera
     * @param velocityX The X Velocity
     * @param velocityY The Y Velocity
     * @param button The mouse button
     *
     * @return false if Gesture wasn't handled
     */
    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    /**
     * Each call keeps 98% of the pan velocity, so a velocity of 100 falls below the 0.01 cutoff
     * after about 456 frames.
     */
    protected void applyInertia() {
        if (inertia) {
            panVelocityX *= 0.98f;
            panVelocityY *= 0.98f;
            Vector3 moveVector = TMP_VECTOR;
            moveVector.set(camera.direction).crs(camera.up).nor().scl(-panVelocityX * Gdx.graphics.getDeltaTime());
            camera.position.add(moveVector);
            // Only x and z of the up-based step are applied, so this part of the glide never
            // changes the height.
            moveVector.set(camera.up).nor().scl(panVelocityY * Gdx.graphics.getDeltaTime());
            camera.position.x += moveVector.x;
            camera.position.z += moveVector.z;
            if (Math.abs(panVelocityX) < 0.01f) panVelocityX = 0;
            if (Math.abs(panVelocityY) < 0.01f) panVelocityY = 0;
        }
    }
    /**
     * atan2 yields -180 to 180 degrees, so the result lies in 0 to 360. An up vector of (0,1,0)
     * gives 180.
     */
    protected float getYawAngle(PerspectiveCamera camera) {
        return -(float)Math.atan2(camera.up.x, camera.up.y) * MathUtils.radiansToDegrees + 180;
    }

    /**
     * Same flattened step as moveForward with the sign flipped. The returned vector is the shared
     * static TMP_VECTOR, so callers must copy it before any other call that uses it.
     */
    protected Vector3 moveBackward(float deltaTime) {
        Vector3 moveVector = TMP_VECTOR;
        // Negative scale turns the forward step into a backward one.
        moveVector.set(camera.direction).crs(Vector3.Y).nor().scl(-deltaTime * moveSpeed);

        /*
         * To avoid camera hovering on forward-movement
         */
        camera.position.x += moveVector.z;
        camera.position.z -= moveVector.x;

        return moveVector;
    }

    /**
     * Crossing the view direction with world Y gives a horizontal right vector; adding its z to x
     * and subtracting its x from z turns it 90 degrees, so the step follows the view direction
     * flattened onto the ground and the height never changes.
     */
    protected Vector3 moveForward(float deltaTime) {
        Vector3 moveVector = TMP_VECTOR;
        moveVector.set(camera.direction).crs(Vector3.Y).nor().scl(deltaTime * moveSpeed);

        /*
         * To avoid camera hovering on forward-movement
         */
        camera.position.x += moveVector.z;
        camera.position.z -= moveVector.x;

        return moveVector;
    }

    @Override
    public boolean keyDown(int keycode) {
        if(backKeyListener != null) {
            if(keycode == Input.Keys.BACK) backKeyListener.onBackKey();
        }

        // Movement keys are handled only while this flag is set. Returning false lets later input
        // processors still see the key.
        if(ViewerConstants.debugLogEnabled) handleKey(keycode);

        return false;
    }

    protected Vector3 moveLeft(float deltaTime) {
        Vector3 moveVector = TMP_VECTOR;
        moveVector.set(camera.direction).crs(camera.up).nor().scl(-deltaTime * moveSpeed);
        camera.position.x += moveVector.x;
        camera.position.z += moveVector.z;

        return moveVector;
    }

    /**
     *
     * @param x The X
     * @param y The Y
     * @return false if Gesture wasn't handled
     */
    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    protected Vector3 moveRight(float deltaTime) {
        Vector3 moveVector = TMP_VECTOR;
        moveVector.set(camera.direction).crs(camera.up).nor().scl(deltaTime * moveSpeed);
        camera.position.x += moveVector.x;
        camera.position.z += moveVector.z;

        return moveVector;
    }

    /**
     * Moves camera's position along x axis
     *
     * @param amount The amount added to the x coordinate
     */
    public void shiftX(float amount) {
        camera.position.x += amount;
    }

    /**
     * Moves camera's position along y axis
     *
     * @param amount The positive value translates the camera up
     */
    public void shiftY(float amount) {
        camera.position.y += amount;
    }

    protected void panCamera(float deltaX, float deltaY) {
        Vector3 moveVector = TMP_VECTOR;
        moveVector.set(camera.direction).crs(camera.up).nor().scl(-deltaX);
        camera.position.add(moveVector);
        moveVector.set(camera.up).nor().scl(deltaY);
        camera.position.x += moveVector.x;
        camera.position.z += moveVector.z;
    }

    /**
     * Pans the camera
     *
     * @param x The X
     * @param y The Y
     * @param deltaX Delta X
     * @param deltaY Delta Y
     * @return false if Gesture wasn't handled
     */
    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    /**
     * Pan Stopped
     * @param x The X
     * @param y The Y
     * @param pointer The pointer
     * @param button The button
     * @return false if Gesture wasn't handled
     */
    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    /**
     * Pinched the camera
     *
     * @return false if Gesture wasn't handled
     */
    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    /**
     * Called when Pinch stops
     */
    @Override
    public void pinchStop() {

    }

    /**
     * pinchDistance holds the previous frame's spread, so diff is only the change since the last
     * call; touchDown resets it to 0 for each new gesture.
     */
    protected void handlePinchZoom(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        float distance = initialPointer1.dst(initialPointer2);
        float newDistance = pointer1.dst(pointer2);
        float delta = newDistance - distance;
        float diff = delta - pinchDistance;
        pinchDistance = delta;

        float w = Gdx.graphics.getWidth();
        float h = Gdx.graphics.getHeight();
        // Dividing by the shorter screen side makes zoom independent of resolution. On 1920x1080,
        // a 108 px spread gives 0.1, which moves 250 units along the view.
        float amount = w > h ? diff / h : diff / w;

        zoomBy(amount, true);
    }

    protected boolean zoomBy(float amount, boolean clampY) {
        return translateAlongView(amount  * zoomSpeed, clampY);
    }

    /**
     * Rotates camera's direction around the y-axis
     *
     * @param angle The angle to rotate
     */
    public void rotateYaw(float angle) {
        rotateCameraYaw(camera, angle);
    }

    protected void rotateCameraYaw(PerspectiveCamera camera, float angle) {
        rotateAroundYAxis(camera, camera.position, angle);
    }

    /**
     * Tap gesture
     *
     * @param x The X
     * @param y The Y
     * @param count The tap count
     * @param button The button
     * @return false if Gesture wasn't handled
     */
    @Override
    public boolean tap(float x, float y, int count, int button) {
        return false;
    }

    @Override
    public boolean touchDown (float screenX, float screenY, int pointer, int button) {
        pinchDistance = 0;

        return false;
    }

    /**
     * Rotates camera around the y-axis and tilts it depending on delta X and delta Y values
     *
     * @param screenX X Coordinates
     * @param screenY Y Coordinates
     * @param pointer The pointer
     * @return the result of the superclass handler
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Deltas are negated and scaled by 0.25, so an 8 px drag turns the view by 2 degrees.
        float deltaX = -Gdx.input.getDeltaX(pointer) * TOUCH_SCALE;
        float deltaY = -Gdx.input.getDeltaY(pointer) * TOUCH_SCALE;

        rotateYaw(deltaX);
        tiltPitch(deltaY);

        return super.touchDragged(screenX, screenY, pointer);
    }

    /**
     * Rotating about the camera's own position turns it in place without moving it.
     */
    protected void rotateAroundYAxis(PerspectiveCamera camera, Vector3 point, float degrees) {
        camera.rotateAround(point, Vector3.Y, degrees);
    }

    /**
     * Updates and applies essential changes to the camera
     *
     * @param deltaTime Time passed between each rendering frame
     */
    public void update(float deltaTime) {
        // Inertia and acceleration are applied before the held-key moves, and camera.update comes
        // last so this frame's position changes reach the view matrices.
        applyInertia();

        if(moveSpeed <  MAX_MOVE_SPEED)
             moveSpeed += MOVE_ACCEL;

        if(verticalSpeed < MAX_VERTICAL_SPEED)
            verticalSpeed += VERTICAL_ACCEL;

        if (forwardHeld)
            moveForward(deltaTime);

        if (leftHeld)
            moveLeft(deltaTime);

        if (rightHeld)
            moveRight(deltaTime);

        if (backHeld)
            moveBackward(deltaTime);

        // Vertical shifts are per frame and not scaled by deltaTime, so the climb rate per second
        // depends on the frame rate.
        if (risingHeld)
            shiftY(verticalSpeed);

        if (fallingHeld)
            shiftY(-verticalSpeed);

        if(ViewerConstants.debugLogEnabled) {
            //Debugging for camera position purpose
            DebugLog.getInstance().appendLine("camera position X:").appendFloat(camera.position.x)
                    .append(" Y: ").appendFloat(camera.position.y)
                    .append(" Z: ").appendFloat(camera.position.z);
        }

        camera.update();
    }

    /**
     * Tilts camera's direction up or down (pitch)
     *
     * @param angle The angle to rotate
     */
    public void tiltPitch(float angle) {
        tiltCameraPitch(camera, angle);
    }

    protected void tiltCameraPitch(PerspectiveCamera camera, float amount) {
       tiltCameraAround(camera, camera.position, amount);
    }

    /**
     * The tilt limit uses dy + amount/360 as an estimate. For example, with dy 0.9 and amount 40
     * the estimate is about 1.011, so the direction is set straight up and no rotation happens.
     */
    protected void tiltCameraAround(PerspectiveCamera camera, Vector3 point, float amount) {

        float dy = camera.direction.y;
        float f = dy + (amount / 360);

        // Clamp instead of rotating past straight up or down
        if (!(f > -1f && f < 1f)) {
            if(dy < 0)
                camera.direction.set(0f, -1f, 0f);
            else
                camera.direction.set(0f, 1f, 0f);
            return;
        }

        // Direction crossed with up is the camera's right axis, so the rotation tilts the view up
        // or down about the point.
        Vector3 moveVector = TMP_VECTOR;
        moveVector.set(camera.direction).crs(camera.up).nor();
        camera.rotateAround(point, moveVector, amount);
    }

    /**
     * Zoom the Camera
     *
     * @param initialDistance The initial distance
     * @param distance Distance to move
     * @return false if Gesture wasn't handled
     */
    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

}
