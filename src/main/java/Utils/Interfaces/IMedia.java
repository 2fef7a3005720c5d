package Utils.Interfaces;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTAudioClip;
import wildtangent.webdriver.WTAudioClip3D;
import wildtangent.webdriver.WTBitmap;
import wildtangent.webdriver.WTCamera;
import wildtangent.webdriver.WTGroup;
import wildtangent.webdriver.WTModel;
import wildtangent.webdriver.WTStage;

/**
 * This interface holds a set of methods that give access to WT media objects.
 */

public interface IMedia
{
    /**
     * Gets the WT from the IMedia
     * @return The WT member.
     */
    public WT getWt();

    /**
     * Gets the WT 3D Sound from the IMedia with the name passed in.
     * @param name The name of the WT 3D Sound to get from the IMedia.
     * @return The WT 3D Sound with the name passed in.
     */
    public WTAudioClip3D get3DSound(String name);

    /**
     * Gets the WT Stage from the IMedia.
     * @return The WT Stage.
     */
    public WTStage getWTStage();

    /**
     * Gets the WT Actor from the IMedia with the name passed in.
     * @param name The name of the WT Actor to get from the IMedia.
     * @return The WT Actor with the name passed in.
     */
    public WTActor getActor(String name);

    /**
     * Gets the WT Camera Group from the IMedia.
     * @return The WT Camera Group.
     */
    public WTGroup getWTCameraGroup();

    /**
     * Gets the WT Sound from the IMedia with the name passed in.
     * @param name The name of the WT Sound to get from the IMedia.
     * @return The WT Sound with the name passed in.
     */
    public WTAudioClip getSound(String name);

    /**
     * Gets the WT Camera from the IMedia.
     * @return The WT Camera.
     */
    public WTCamera getWTCamera();

    /**
     * Gets the WT Model from the IMedia with the name passed in.
     * @param wt The WT with which to load the WT Model.
     * @param name The name of the WT Model to load into the IMedia.
     * @param suffix The suffix of the WT Model to load into the IMedia.
     * @param replacement The replacement of the WT Model to load into the IMedia.
     * @return The WT Model with the name passed in.
     */
    public WTModel getModel(WT wt, String name, String suffix, String replacement);

    /**
     * Gets the WT Bitmap from the IMedia with the name passed in.
     * @param wt The WT with which to load the WT Bitmap.
     * @param name The name of the WT Bitmap to load into the IMedia.
     * @param suffix The suffix of the WT Bitmap to load into the IMedia.
     * @return The WT Bitmap with the name passed in.
     */
    public WTBitmap getTexture(WT wt, String name, String suffix);
}
