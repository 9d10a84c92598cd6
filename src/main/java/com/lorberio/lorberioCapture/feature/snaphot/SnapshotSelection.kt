/*
 * Holds the ids, file and short URL chosen for a snapshot, and writes them into a Parcel by hand
 * so they can be saved and restored.
 */
package com.lorberio.lorberioCapture.feature.snaphot

import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.util.UUID

/**
 * State object for reinstating chosen values on any occasion
 */
data class SnapshotSelection(
	var snapshotId: UUID? = null,
	var timestampId: UUID? = null,
	var locationId: UUID? = null,
	var file: File? = null,
	var persistedTimestampId: UUID? = null,
	var persistedLocationId: UUID? = null,
	var shortUrl: String? = null
) : Parcelable {

	/**
	 * Fields are written in a fixed order that createFromParcel reads back in the same order.
	 * Adding a field means changing both.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeSerializable(snapshotId)
		parcel.writeSerializable(timestampId)
		parcel.writeSerializable(locationId)
		parcel.writeSerializable(file)
		parcel.writeSerializable(persistedTimestampId)
		parcel.writeSerializable(persistedLocationId)
		parcel.writeString(shortUrl)
	}

	/**
	 * Zero means the contents hold no file descriptors.
	 */
	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<SnapshotSelection> {
		override fun createFromParcel(parcel: Parcel): SnapshotSelection {
			// Each readSerializable result is cast back to the type that writeToParcel wrote at
			// the same position.
			return SnapshotSelection(
				parcel.readSerializable() as UUID?,
				parcel.readSerializable() as UUID?,
				parcel.readSerializable() as UUID?,
				parcel.readSerializable() as File?,
				parcel.readSerializable() as UUID?,
				parcel.readSerializable() as UUID?,
				parcel.readString()
			)
		}

		override fun newArray(size: Int): Array<SnapshotSelection?> {
			return arrayOfNulls(size)
		}
	}
}
