/*
 * Defines a Parcelable holder for a coach's user_id, gcw_rank and pw_rank. The Parcel constructor
 * reads the three strings in exactly the order writeToParcel writes them: user_id, gcw_rank, then
 * pw_rank.
 */
package com.dralevo.squaredance.params;

import android.os.Parcel;
import android.os.Parcelable;

public class CoachDetailParams implements Parcelable {
    public String user_id;
    public String gcw_rank;
    public String pw_rank;

    @Override
    public String toString() {
        return "CoachDetailParams{" +
                "gcw_rank='" + gcw_rank + '\'' +
                ", user_id='" + user_id + '\'' +
                ", pw_rank='" + pw_rank + '\'' +
                '}';
    }

    public CoachDetailParams(String user_id, String gcw_rank, String pw_rank) {
        this.user_id = user_id;
        this.gcw_rank = gcw_rank;
        this.pw_rank = pw_rank;
    }

    /**
     * Must keep the same read order as writeToParcel, or the fields will be swapped.
     */
    protected CoachDetailParams(Parcel in) {
        user_id = in.readString();
        gcw_rank = in.readString();
        pw_rank = in.readString();
    }

    public static final Creator<CoachDetailParams> CREATOR = new Creator<CoachDetailParams>() {
        @Override
        public CoachDetailParams createFromParcel(Parcel in) {
            return new CoachDetailParams(in);
        }

        @Override
        public CoachDetailParams[] newArray(int size) {
            return new CoachDetailParams[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(user_id);
        parcel.writeString(gcw_rank);
        parcel.writeString(pw_rank);
    }
}
