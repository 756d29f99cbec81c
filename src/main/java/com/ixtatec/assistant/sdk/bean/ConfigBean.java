/*
 * Carries a configuration response as a tree of Parcelable value objects that can be put into a
 * Parcel and rebuilt from it. ConfigBean holds a status int, a message and a ConfigData, which
 * nests Config (with its Share), BackupRule (with BackupFiles and its include/exclude string
 * lists) and Tips (with OptionInfo). Each class writes its fields in a fixed order in
 * writeToParcel, and its Parcel constructor reads them back in exactly that order. Nested objects
 * go through writeParcelable and readParcelable, so the whole tree is flattened depth first into
 * one parcel. Getters hand back the stored references directly.
 */
package com.ixtatec.assistant.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Root of the tree; it is the only type here that carries the status code and message alongside
 * the nested data.
 */
public class ConfigBean implements Parcelable {

    /**
     * Written and read as a plain int; a bean made with the no-arg constructor holds zero here.
     */
    private int rc;
    private String msg;
    /**
     * Can be null: writeParcelable writes a null marker and readParcelable then returns null, so
     * callers of getData must check before descending.
     */
    private ConfigData data;

    public ConfigBean() {
    }

    public int getRc() {
        return rc;
    }

    public ConfigData getData() {
        return data;
    }

    /**
     * Reads int, string, then parcelable, mirroring writeToParcel step for step. A Parcel has no
     * field names, so reordering either side would shift every later value into the wrong field.
     * The class loader of ConfigData is passed so the nested class can be found; a null loader
     * would fall back to the framework loader, which cannot see app classes.
     */
    protected ConfigBean(Parcel in) {
        rc = in.readInt();
        msg = in.readString();
        data = in.readParcelable(ConfigData.class.getClassLoader());
    }

    /**
     * The Android runtime finds this public static field by the exact name CREATOR and uses it to
     * rebuild beans, for example from an Intent extra, so renaming or removing it breaks
     * unparceling.
     */
    public static final Creator<ConfigBean> CREATOR = new Creator<ConfigBean>() {
        @Override
        public ConfigBean createFromParcel(Parcel in) {
            return new ConfigBean(in);
        }

        @Override
        public ConfigBean[] newArray(int size) {
            // Returns an array of the requested size filled with nulls; the framework fills it
            // when reading typed arrays.
            return new ConfigBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rc);
        dest.writeString(msg);
        dest.writeParcelable(data, flags);
    }

    /**
     * Groups the three sections of the payload; any of them may be null after unparceling if it
     * was null when written.
     */
    public static class ConfigData implements Parcelable {
        private Config config;
        private BackupRule suitRule;
        private Tips tips;

        public ConfigData() {
        }

        public Config getConfig() {
            return config;
        }

        public BackupRule getSuitRule() {
            return suitRule;
        }

        public Tips getTips() {
            return tips;
        }

        /**
         * Order is config, suitRule, tips, the same as in writeToParcel below; each nested read
         * first reads the class name that writeParcelable stored.
         */
        protected ConfigData(Parcel in) {
            config = in.readParcelable(Config.class.getClassLoader());
            suitRule = in.readParcelable(BackupRule.class.getClassLoader());
            tips = in.readParcelable(Tips.class.getClassLoader());
        }

        public static final Creator<ConfigData> CREATOR = new Creator<ConfigData>() {
            @Override
            public ConfigData createFromParcel(Parcel in) {
                return new ConfigData(in);
            }

            @Override
            public ConfigData[] newArray(int size) {
                return new ConfigData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(config, flags);
            dest.writeParcelable(suitRule, flags);
            dest.writeParcelable(tips, flags);
        }
    }

    /**
     * Holds the link and contact strings plus the Share block; only some fields have getters,
     * while the others are still carried through the parcel.
     */
    public static class Config implements Parcelable {
        private String privacyPolicyUrl;
        private String disclaimerUrl;
        private String fbPageUrl;
        private String contactEmail;
        private String fbPageId;
        private String aboutUsUrl;
        private String levelInstructionUrl;
        private Share share;

        public Config() {
        }

        public String getDisclaimerUrl() {
            return disclaimerUrl;
        }

        public String getFbPageUrl() {
            return fbPageUrl;
        }

        public String getFbPageId() {
            return fbPageId;
        }

        public String getAboutUsUrl() {
            return aboutUsUrl;
        }

        public String getLevelInstructionUrl() {
            return levelInstructionUrl;
        }

        public Share getShare() {
            return share;
        }

        /**
         * Reads seven strings and then the Share, in the same sequence as writeToParcel. A new
         * field must be added at the same position on both sides; if, for example, disclaimerUrl
         * were read before privacyPolicyUrl, each of the two would receive the other's value.
         */
        protected Config(Parcel in) {
            // readString returns null where writeString was given null, so every string here can
            // be null.
            privacyPolicyUrl = in.readString();
            disclaimerUrl = in.readString();
            fbPageUrl = in.readString();
            contactEmail = in.readString();
            fbPageId = in.readString();
            aboutUsUrl = in.readString();
            levelInstructionUrl = in.readString();
            share = in.readParcelable(Share.class.getClassLoader());
        }

        public static final Creator<Config> CREATOR = new Creator<Config>() {
            @Override
            public Config createFromParcel(Parcel in) {
                return new Config(in);
            }

            @Override
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(privacyPolicyUrl);
            dest.writeString(disclaimerUrl);
            dest.writeString(fbPageUrl);
            dest.writeString(contactEmail);
            dest.writeString(fbPageId);
            dest.writeString(aboutUsUrl);
            dest.writeString(levelInstructionUrl);
            // Written last so that it matches the final read in the Parcel constructor.
            dest.writeParcelable(share, flags);
        }
    }

    /**
     * Five strings, all read and written in the order url, iconUrl, title, bannerUrl, desc.
     */
    public static class Share implements Parcelable {
        private String url;
        private String iconUrl;
        private String title;
        private String bannerUrl;
        private String desc;

        public Share() {
        }

        public String getUrl() {
            return url;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Each readString consumes one value, so the five reads must follow the order of the five
         * writes below.
         */
        protected Share(Parcel in) {
            url = in.readString();
            iconUrl = in.readString();
            title = in.readString();
            bannerUrl = in.readString();
            desc = in.readString();
        }

        public static final Creator<Share> CREATOR = new Creator<Share>() {
            @Override
            public Share createFromParcel(Parcel in) {
                return new Share(in);
            }

            @Override
            public Share[] newArray(int size) {
                return new Share[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(iconUrl);
            dest.writeString(title);
            dest.writeString(bannerUrl);
            dest.writeString(desc);
        }
    }

    /**
     * Its field types resolve to the classes nested inside BackupFileInfo, not to the same-named
     * classes nested in BackupRule, because the nearest enclosing declaration wins.
     */
    public static class BackupFileInfo implements Parcelable {
        private DataData data;
        private SdcardData sdcardData;
        private SdcardRoot sdcardRoot;

        public BackupFileInfo() {
        }

        /**
         * Reads the three lists holders in the order data, sdcardData, sdcardRoot to match
         * writeToParcel.
         */
        protected BackupFileInfo(Parcel in) {
            data = in.readParcelable(DataData.class.getClassLoader());
            sdcardData = in.readParcelable(SdcardData.class.getClassLoader());
            sdcardRoot = in.readParcelable(SdcardRoot.class.getClassLoader());
        }

        public static final Creator<BackupFileInfo> CREATOR = new Creator<BackupFileInfo>() {
            @Override
            public BackupFileInfo createFromParcel(Parcel in) {
                return new BackupFileInfo(in);
            }

            @Override
            public BackupFileInfo[] newArray(int size) {
                return new BackupFileInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(data, flags);
            dest.writeParcelable(sdcardData, flags);
            dest.writeParcelable(sdcardRoot, flags);
        }

        /**
         * Pairs an include list with an exclude list of strings.
         */
        public static class SdcardRoot implements Parcelable {
            private List<String> include;
            private List<String> exclude;

            public SdcardRoot() {
            }

            protected SdcardRoot(Parcel in) {
                // createStringArrayList reads a count and then that many strings. A list written
                // as null comes back null, and an empty list comes back as an empty ArrayList, so
                // include and exclude can each be null or empty independently.
                include = in.createStringArrayList();
                exclude = in.createStringArrayList();
            }

            public static final Creator<SdcardRoot> CREATOR = new Creator<SdcardRoot>() {
                @Override
                public SdcardRoot createFromParcel(Parcel in) {
                    return new SdcardRoot(in);
                }

                @Override
                public SdcardRoot[] newArray(int size) {
                    return new SdcardRoot[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // writeStringList writes the size first, or a negative marker for null, which the
                // constructor's createStringArrayList relies on.
                dest.writeStringList(include);
                dest.writeStringList(exclude);
            }
        }

        /**
         * Declares only the Parcel constructor, so instances are built from a Parcel through
         * CREATOR.
         */
        public static class SdcardData implements Parcelable {
            private List<String> include;
            private List<String> exclude;

            /**
             * Same two-list layout as its siblings: include first, then exclude.
             */
            protected SdcardData(Parcel in) {
                include = in.createStringArrayList();
                exclude = in.createStringArrayList();
            }

            public static final Creator<SdcardData> CREATOR = new Creator<SdcardData>() {
                @Override
                public SdcardData createFromParcel(Parcel in) {
                    return new SdcardData(in);
                }

                @Override
                public SdcardData[] newArray(int size) {
                    return new SdcardData[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeStringList(include);
                dest.writeStringList(exclude);
            }
        }

        /**
         * Same include and exclude layout as SdcardRoot above; the two are kept as separate types.
         */
        public static class DataData implements Parcelable {
            private List<String> include;
            private List<String> exclude;

            public DataData() {
            }

            /**
             * The reads must stay in step with the two writeStringList calls in writeToParcel.
             */
            protected DataData(Parcel in) {
                include = in.createStringArrayList();
                exclude = in.createStringArrayList();
            }

            public static final Creator<DataData> CREATOR = new Creator<DataData>() {
                @Override
                public DataData createFromParcel(Parcel in) {
                    return new DataData(in);
                }

                @Override
                public DataData[] newArray(int size) {
                    return new DataData[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeStringList(include);
                dest.writeStringList(exclude);
            }
        }
    }

    /**
     * Wraps a single BackupFiles and is what ConfigData exposes through getSuitRule.
     */
    public static class BackupRule implements Parcelable {
        private BackupFiles files;

        public BackupRule() {
        }

        public BackupFiles getFiles() {
            return files;
        }

        /**
         * A null files object written with writeParcelable comes back null here.
         */
        protected BackupRule(Parcel in) {
            files = in.readParcelable(BackupFiles.class.getClassLoader());
        }

        public static final Creator<BackupRule> CREATOR = new Creator<BackupRule>() {
            @Override
            public BackupRule createFromParcel(Parcel in) {
                return new BackupRule(in);
            }

            @Override
            public BackupRule[] newArray(int size) {
                return new BackupRule[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(files, flags);
        }

        /**
         * Its DataData, SdcardData and SdcardRoot resolve to the classes nested in BackupRule.
         * readParcelable checks the class name recorded by writeParcelable, so the writer and
         * reader must use these same classes.
         */
        public static class BackupFiles implements Parcelable {
            private DataData data;
            private SdcardData sdcardData;
            private SdcardRoot sdcardRoot;

            public BackupFiles() {
            }

            public DataData getData() {
                return data;
            }

            public SdcardData getSdcardData() {
                return sdcardData;
            }

            public SdcardRoot getSdcardRoot() {
                return sdcardRoot;
            }

            /**
             * Order data, sdcardData, sdcardRoot matches writeToParcel below; any of the three may
             * be null.
             */
            protected BackupFiles(Parcel in) {
                data = in.readParcelable(DataData.class.getClassLoader());
                sdcardData = in.readParcelable(SdcardData.class.getClassLoader());
                sdcardRoot = in.readParcelable(SdcardRoot.class.getClassLoader());
            }

            public static final Creator<BackupFiles> CREATOR = new Creator<BackupFiles>() {
                @Override
                public BackupFiles createFromParcel(Parcel in) {
                    return new BackupFiles(in);
                }

                @Override
                public BackupFiles[] newArray(int size) {
                    return new BackupFiles[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(data, flags);
                dest.writeParcelable(sdcardData, flags);
                dest.writeParcelable(sdcardRoot, flags);
            }
        }

        /**
         * Unlike the same-named class in BackupFileInfo, this one exposes its lists through
         * getters.
         */
        public static class DataData implements Parcelable {
            private List<String> include;
            private List<String> exclude;

            public DataData() {
            }

            /**
             * Returns the stored list itself rather than a copy, so changes made by the caller
             * show up in this object and in any later writeToParcel.
             */
            public List<String> getInclude() {
                return include;
            }

            public List<String> getExclude() {
                return exclude;
            }

            /**
             * Reads include before exclude, the order writeToParcel uses.
             */
            protected DataData(Parcel in) {
                include = in.createStringArrayList();
                exclude = in.createStringArrayList();
            }

            public static final Creator<DataData> CREATOR = new Creator<DataData>() {
                @Override
                public DataData createFromParcel(Parcel in) {
                    return new DataData(in);
                }

                @Override
                public DataData[] newArray(int size) {
                    return new DataData[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeStringList(include);
                dest.writeStringList(exclude);
            }
        }

        /**
         * Declares only the Parcel constructor, so instances come from a Parcel through CREATOR.
         */
        public static class SdcardData implements Parcelable {
            private List<String> include;
            private List<String> exclude;

            public List<String> getInclude() {
                return include;
            }

            /**
             * Can return null when a null list was parcelled, not only an empty one.
             */
            public List<String> getExclude() {
                return exclude;
            }

            /**
             * Each createStringArrayList call consumes exactly one list written by
             * writeStringList.
             */
            protected SdcardData(Parcel in) {
                include = in.createStringArrayList();
                exclude = in.createStringArrayList();
            }

            public static final Creator<SdcardData> CREATOR = new Creator<SdcardData>() {
                @Override
                public SdcardData createFromParcel(Parcel in) {
                    return new SdcardData(in);
                }

                @Override
                public SdcardData[] newArray(int size) {
                    return new SdcardData[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeStringList(include);
                dest.writeStringList(exclude);
            }
        }

        /**
         * Another include and exclude pair of string lists; it has the same layout as DataData and
         * SdcardData.
         */
        public static class SdcardRoot implements Parcelable {
            private List<String> include;
            private List<String> exclude;

            public SdcardRoot() {
            }

            public List<String> getInclude() {
                return include;
            }

            public List<String> getExclude() {
                return exclude;
            }

            /**
             * The two reads must stay in the same order as the two writes in writeToParcel.
             */
            protected SdcardRoot(Parcel in) {
                include = in.createStringArrayList();
                exclude = in.createStringArrayList();
            }

            public static final Creator<SdcardRoot> CREATOR = new Creator<SdcardRoot>() {
                @Override
                public SdcardRoot createFromParcel(Parcel in) {
                    return new SdcardRoot(in);
                }

                @Override
                public SdcardRoot[] newArray(int size) {
                    return new SdcardRoot[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeStringList(include);
                dest.writeStringList(exclude);
            }
        }
    }

    /**
     * Holds an OptionInfo followed by two strings; only the OptionInfo has a getter, while qq_key
     * and qq_group are still carried through the parcel.
     */
    public static class Tips implements Parcelable {
        private OptionInfo option_info;
        private String qq_key;
        private String qq_group;

        public Tips() {
        }

        public OptionInfo getOptionInfo() {
            return option_info;
        }

        /**
         * The parcelable comes first and the two strings follow, the same as in writeToParcel;
         * moving the strings ahead would make readParcelable read a string as a class name.
         */
        protected Tips(Parcel in) {
            option_info = in.readParcelable(OptionInfo.class.getClassLoader());
            qq_key = in.readString();
            qq_group = in.readString();
        }

        public static final Creator<Tips> CREATOR = new Creator<Tips>() {
            @Override
            public Tips createFromParcel(Parcel in) {
                return new Tips(in);
            }

            @Override
            public Tips[] newArray(int size) {
                return new Tips[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(option_info, flags);
            dest.writeString(qq_key);
            dest.writeString(qq_group);
        }
    }

    /**
     * Two strings, title then desc, exposed to callers through getTitle and getDesc.
     */
    public static class OptionInfo implements Parcelable {
        private String title;
        private String desc;

        public OptionInfo() {
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Reads title before desc; swapping either side would exchange the two values.
         */
        protected OptionInfo(Parcel in) {
            title = in.readString();
            desc = in.readString();
        }

        public static final Creator<OptionInfo> CREATOR = new Creator<OptionInfo>() {
            @Override
            public OptionInfo createFromParcel(Parcel in) {
                return new OptionInfo(in);
            }

            @Override
            public OptionInfo[] newArray(int size) {
                return new OptionInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the order the Parcel constructor reads them back.
            dest.writeString(title);
            dest.writeString(desc);
        }
    }
}
