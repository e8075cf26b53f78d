/*
 * Groups an ImageView for a character with the scene and character models and a sound file path.
 * It is Parcelable, and the Parcel constructor reads the four slots in exactly the order
 * writeToParcel writes them: soundPath, scene, view, character. Adding or moving a field therefore
 * means changing both methods together.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

public class AnimHandler implements Parcelable {

    private String soundPath;
    /**
     * Not parceled, so it is null in any copy rebuilt from a Parcel.
     */
    private ImageView characterView;
    private SJTAnimationScene sjtAnimationScene;
    private SJTAnimationCharacter sjtAnimationCharacter;

    public AnimHandler() {
    }

    public AnimHandler(ImageView characterView, SJTAnimationScene sjtAnimationScene, SJTAnimationCharacter sjtAnimationCharacter, String soundPath) {
        this.characterView = characterView;
        this.soundPath = soundPath;
        this.sjtAnimationScene = sjtAnimationScene;
        this.sjtAnimationCharacter = sjtAnimationCharacter;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public ImageView getCharacterView() {
        return characterView;
    }

    public void setCharacterView(ImageView characterView) {
        this.characterView = characterView;
    }

    public SJTAnimationScene getSjtAnimationScene() {
        return sjtAnimationScene;
    }

    public void setSjtAnimationScene(SJTAnimationScene sjtAnimationScene) {
        this.sjtAnimationScene = sjtAnimationScene;
    }

    public SJTAnimationCharacter getSjtAnimationCharacter() {
        return sjtAnimationCharacter;
    }

    public void setSjtAnimationCharacter(SJTAnimationCharacter sjtAnimationCharacter) {
        this.sjtAnimationCharacter = sjtAnimationCharacter;
    }

    /**
     * The model class loaders are passed so readValue can rebuild the scene and character; the
     * view slot is read only to keep the later slots in position.
     */
    protected AnimHandler(Parcel in) {
        soundPath = in.readString();
        sjtAnimationScene = (SJTAnimationScene) in.readValue(SJTAnimationScene.class.getClassLoader());
        characterView = (ImageView) in.readValue(ImageView.class.getClassLoader());
        sjtAnimationCharacter = (SJTAnimationCharacter) in.readValue(SJTAnimationCharacter.class.getClassLoader());
    }

    public static final Creator<AnimHandler> CREATOR = new Creator<AnimHandler>() {
        @Override
        public AnimHandler createFromParcel(Parcel in) {
            return new AnimHandler(in);
        }

        @Override
        public AnimHandler[] newArray(int size) {
            return new AnimHandler[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(soundPath);
        dest.writeValue(sjtAnimationScene);
        // A view is neither Parcelable nor Serializable, so it is not carried across the parcel:
        // its slot keeps the field order and the view reads back as null.
        dest.writeValue(null);
        dest.writeValue(sjtAnimationCharacter);
    }
}
