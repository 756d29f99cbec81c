/*
 * Sends a list of same-class Parcelables through a Parcel, writing items inline until the parcel
 * passes 128 KiB and serving the rest on demand through a Binder. writeToParcel records the count
 * and the item class name, then each item behind a 1 marker; if it stops early it writes a 0 and a
 * retriever binder. readFromParcel reads the inline items, then repeatedly transacts with that
 * binder, passing the next index, and reads items from each reply until the count is reached.
 * Every item must be of exactly the first item's class, or IllegalArgumentException is thrown on
 * either side.
 */
package com.melvabex.sandbox.s.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.ixtatec.assistant.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class AltParceledListSlice<T extends Parcelable> implements Parcelable {
    private static String TAG = "ParceledListSlice";
    private static boolean DEBUG = false;
    private List<T> list;

    public AltParceledListSlice() {
    }

    public AltParceledListSlice(Parcel p) {
        this.readFromParcel(p);
    }

    public AltParceledListSlice(List<T> list) {
        this.list = list;
    }

    private static <T extends Parcelable> T readParcelableItem(Creator<T> creator, Parcel p) {
        return creator.createFromParcel(p);
    }

    /**
     * Looks up the public static CREATOR field of the named class by reflection; when the class or
     * field can't be found, the stack trace is printed and null is returned.
     */
    private static <T extends Parcelable> Creator<T> readCreator(Parcel parcel) {
        String cleName = parcel.readString();
        Creator creator = null;

        try {
            Class<?> cle = Class.forName(cleName);
            creator = (Creator) cle.getField("CREATOR").get(null);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
        }

        return creator;
    }

    /**
     * Requires exact class equality, so a subclass of the first item's class is rejected too.
     */
    private static void checkItemType(Class<?> type1, Class<?> type2) {
        if (!type2.equals(type1)) {
            throw new IllegalArgumentException("Can't unparcel type " + type2.getName() + " in list of type " + type1.getName());
        }
    }

    public final List<T> getList() {
        return this.list;
    }

    public final void readFromParcel(Parcel parcel) {
        int size = parcel.readInt();
        // A count of 0 leaves an empty list and reads nothing more from the parcel.
        this.list = new ArrayList<>(size);
        if (DEBUG) {
            DebugLog.debug();
        }

        if (size > 0) {
            Creator<T> creator = readCreator(parcel);
            Class<?> type = null;
            int i;
            for (i = 0; i < size; ++i) {
                // A 0 marker means the writer ran out of inline room and the remaining items come
                // from the binder.
                if (parcel.readInt() == 0) {
                    break;
                }

                T parceable = readParcelableItem(creator, parcel);
                if (type == null) {
                    // The first item's class becomes the type every later item is checked against.
                    type = parceable.getClass();
                } else {
                    checkItemType(type, parceable.getClass());
                }

                this.list.add(parceable);
                if (DEBUG) {
                    DebugLog.debug();
                }
            }

            if (i < size) {
                // The rest of the items is fetched in chunks from the writer's binder
                IBinder retriever = parcel.readStrongBinder();

                while (i < size) {
                    if (DEBUG) {
                        DebugLog.debug();
                    }

                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    // The request carries only the index of the first missing item, and the writer
                    // replies from that index.
                    data.writeInt(i);

                    try {
                        retriever.transact(Binder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    } catch (RemoteException ex) {
                        DebugLog.error();
                        // On a failed transaction the method returns with only the items read so
                        // far.
                        return;
                    }

                    // A reply holds items behind 1 markers and ends with a 0 when more remain, so
                    // the outer loop asks again from the new i; 1000 items with 300 inline and 400
                    // per reply take two transactions.
                    while (i < size && reply.readInt() != 0) {
                        T parcelable = readParcelableItem(creator, reply);
                        checkItemType(type, parcelable.getClass());
                        this.list.add(parcelable);
                        if (DEBUG) {
                            DebugLog.debug();
                        }

                        ++i;
                    }

                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

    public final void setList(List<T> list) {
        this.list = list;
    }

    /**
     * ORs the flags of every item, so a file descriptor in any item shows in the slice's result.
     */
    public int describeContents() {
        int contents = 0;
        if (this.list != null) {
            for (int i = 0; i < this.list.size(); ++i) {
                contents |= this.list.get(i).describeContents();
            }
        }

        return contents;
    }

    public void writeToParcel(final Parcel parcel, final int flags) {
        // A null list is written as count 0, which reads back as an empty list, not null.
        int N = this.list == null ? 0 : this.list.size();
        parcel.writeInt(N);
        DebugLog.verbose();
        if (N > 0) {
            final Class<?> itemClass = this.list.get(0).getClass();
            parcel.writeString(itemClass.getName());

            int i;
            // The size check runs before each item, so the last inline item can take the parcel
            // past 131072 bytes (128 KiB), and the first item is always written inline.
            for (i = 0; i < N && parcel.dataSize() < 131072; ++i) {
                parcel.writeInt(1);
                Parcelable item = this.list.get(i);
                checkItemType(itemClass, item.getClass());
                item.writeToParcel(parcel, flags);
                if (DEBUG) {
                    DebugLog.debug();
                }
            }

            if (i < N) {
                parcel.writeInt(0);
                // The retriever captures total and this slice and reads me.list when a transaction
                // arrives, so changing the list after writing changes what the reader gets.
                final int total = N;
                final AltParceledListSlice<T> me = this;
                // Serves the items that did not fit inline, starting at the requested index
                Binder retriever = new Binder() {
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int callFlags) throws RemoteException {
                        if (code != Binder.FIRST_CALL_TRANSACTION) {
                            return super.onTransact(code, data, reply, callFlags);
                        } else {
                            int i = data.readInt();
                            if (DEBUG) {
                                DebugLog.debug();
                            }

                            // Each reply is capped near 262144 bytes (256 KiB) the same way,
                            // checked before each item.
                            while (i < total && reply.dataSize() < 262144) {
                                reply.writeInt(1);
                                Parcelable item = me.list.get(i);
                                checkItemType(itemClass, item.getClass());
                                item.writeToParcel(reply, flags);
                                if (DEBUG) {
                                    DebugLog.debug();
                                }
                                ++i;
                            }

                            // The 0 marker is written only when items remain; a reply that
                            // finishes the list ends after its last item.
                            if (i < total) {
                                if (DEBUG) {
                                    DebugLog.debug();
                                }

                                reply.writeInt(0);
                            }

                            return true;
                        }
                    }
                };
                if (DEBUG) {
                    DebugLog.debug();
                }

                // The binder follows the 0 marker, where readFromParcel expects it.
                parcel.writeStrongBinder(retriever);
            }
        }

    }

    public static final Creator<AltParceledListSlice> CREATOR = new Creator<AltParceledListSlice>() {
        public AltParceledListSlice createFromParcel(Parcel source) {
            return new AltParceledListSlice(source);
        }

        public AltParceledListSlice[] newArray(int size) {
            return new AltParceledListSlice[size];
        }
    };
}
