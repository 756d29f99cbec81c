package com.facebook.share.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app invite written to a parcel reads back with the destination it was written with. */
@RunWith(RobolectricTestRunner.class)
public class AppInviteContentTest {
    @Test
    public void destinationSurvivesParcelRoundTrip() {
        Parcel in = Parcel.obtain();
        // Five strings in the order the parcel constructor reads them; the fifth is the
        // destination.
        for (String s : new String[]{"https://link", "https://image", "text", "code", "messenger"}) {
            in.writeString(s);
        }
        in.setDataPosition(0);
        AppInviteContent invite = AppInviteContent.CREATOR.createFromParcel(in);

        // The invite makes two round trips, so a destination lost on either the write or the read
        // shows up.
        Parcel out = Parcel.obtain();
        invite.writeToParcel(out, 0);
        out.setDataPosition(0);
        AppInviteContent copy = AppInviteContent.CREATOR.createFromParcel(out);
        Parcel check = Parcel.obtain();
        copy.writeToParcel(check, 0);
        check.setDataPosition(0);
        // Skips the four strings that come before the destination.
        for (int i = 0; i < 4; i++) {
            check.readString();
        }
        assertEquals("messenger", check.readString());
    }
}
