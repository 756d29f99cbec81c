package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An account of a sandbox user as AccountService hands it out: the account and whether it is
 * enabled.
 */
public final class AccountWrapper implements Parcelable {
    public Account account;
    public boolean enabled;

    public AccountWrapper(Account account, boolean enabled) {
        this.account = account;
        this.enabled = enabled;
    }

    /**
     * Reads in the order writeToParcel writes: the account first, then enabled as an int.
     */
    AccountWrapper(Parcel in) {
        account = Account.CREATOR.createFromParcel(in);
        enabled = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        account.writeToParcel(dest, flags);
        // The flag goes out as 1 or 0; the Parcel constructor treats any non-zero value as true.
        dest.writeInt(enabled ? 1 : 0);
    }

    public static final Creator<AccountWrapper> CREATOR = new Creator<AccountWrapper>() {
        @Override
        public AccountWrapper createFromParcel(Parcel in) {
            return new AccountWrapper(in);
        }

        @Override
        public AccountWrapper[] newArray(int size) {
            return new AccountWrapper[size];
        }
    };
}
