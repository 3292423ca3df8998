// Stand-in for the Wear support library's android.support.wearable.complications.ComplicationProviderInfo
// (not served): the provider of a complication slot; the code reads its providerIcon.
package android.support.wearable.complications;

import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

public class ComplicationProviderInfo implements Parcelable {
    private final CharSequence providerName;
    private final Icon providerIcon;

    /**
     * This stub holds only a name and an icon; the library's class also holds the app name and the
     * complication type.
     */
    public ComplicationProviderInfo(CharSequence providerName, Icon providerIcon) {
        this.providerName = providerName;
        this.providerIcon = providerIcon;
    }

    public Icon getProviderIcon() {
        return providerIcon;
    }

    @Override
    public String toString() {
        return "ComplicationProviderInfo{providerName=" + providerName + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeCharSequence(providerName);
        dest.writeTypedObject(providerIcon, flags);
    }

    public static final Creator<ComplicationProviderInfo> CREATOR = new Creator<ComplicationProviderInfo>() {
        @Override
        public ComplicationProviderInfo createFromParcel(Parcel source) {
            return new ComplicationProviderInfo(source.readCharSequence(), source.readTypedObject(Icon.CREATOR));
        }

        @Override
        public ComplicationProviderInfo[] newArray(int size) {
            return new ComplicationProviderInfo[size];
        }
    };
}
