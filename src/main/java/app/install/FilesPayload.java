/*
 * Immutable payload of a file list and an org id; toString, equals and hashCode use only these two
 * fields.
 */
package app.install;

import android.support.v4.media.ValdelixUtils;

public final class FilesPayload extends Payload {

    public final FileList files;
    public final String orgId;

    public FilesPayload(FileList files, String orgId) {
        this.files = files;
        this.orgId = orgId;
    }

    @Override
    public final String toString() {
        return ValdelixUtils.appendAndGet(new StringBuilder("FilesPayload{files=").append(files).append(", orgId="), orgId, "}");
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof FilesPayload) {
            FilesPayload that = (FilesPayload) o;
            // files has no null check, so null files throw here and in hashCode; orgId is compared
            // null-safely, two nulls counting as equal.
            return this.files.equals(that.files)
                    && (this.orgId == null ? that.orgId == null : this.orgId.equals(that.orgId));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = 1;
        // Per field: multiply by 1000003, then xor in its hash; a null orgId adds 0.
        h *= 1000003;
        h ^= this.files.hashCode();
        h *= 1000003;
        h ^= (this.orgId == null) ? 0 : this.orgId.hashCode();
        return h;
    }

}
