/*
 * Gson model of a reply with a code, message and redir string, a hasNext flag, and a list of
 * AlbumRes items read from the JSON key data. Each AlbumRes holds id, name, name-with-extension,
 * thumb, zip, md5, len, utime and ext values, filled by deserialization and exposed only through
 * getters.
 */
package com.syrotro.vivo.net.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumResResonse {
    @SerializedName("data")
    private List<AlbumRes> albumResList;
    @SerializedName("code")
    private Number code;
    @SerializedName("hasNext")
    private boolean hasNext;
    @SerializedName("message")
    private String message;
    @SerializedName("redir")
    private String redir;

    public List<AlbumRes> getAlbumResList() {
        return albumResList;
    }

    public Number getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRedir() {
        return redir;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setAlbumResList(List<AlbumRes> albumResList) {
        this.albumResList = albumResList;
    }

    public void setCode(Number code) {
        this.code = code;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRedir(String redir) {
        this.redir = redir;
    }

    /**
     * Non-static inner class with no setters, so its fields are only filled by Gson's reflective
     * deserialization; a missing id or utime stays 0, and len is held as a String.
     */
    public class AlbumRes {
        @SerializedName("ext")
        private String ext;
        @SerializedName("id")
        private long id;
        @SerializedName("len")
        private String len;
        @SerializedName("md5")
        private String md5;
        @SerializedName("name")
        private String name;
        @SerializedName("nameExt")
        private String nameExt;
        @SerializedName("thumb")
        private String thumb;
        @SerializedName("utime")
        private long utime;
        @SerializedName("zip")
        private String zip;

        public String getExt() {
            return ext;
        }

        public long getId() {
            return id;
        }

        public String getLen() {
            return len;
        }

        public String getMd5() {
            return md5;
        }

        public String getName() {
            return name;
        }

        public String getNameExt() {
            return nameExt;
        }

        public String getThumb() {
            return thumb;
        }

        public long getUtime() {
            return utime;
        }

        public String getZip() {
            return zip;
        }

        @Override
        public String toString() {
            // Prints all nine fields in an order different from their declaration, with the string
            // values quoted.
            return "AlbumRes{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", nameExt='" + nameExt + '\'' +
                    ", thumb='" + thumb + '\'' +
                    ", zip='" + zip + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", len='" + len + '\'' +
                    ", utime=" + utime +
                    ", ext='" + ext + '\'' +
                    '}';
        }
    }

}
