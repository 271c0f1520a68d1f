/*
 * A version number with a type label, built either from explicit parts or by parsing an update
 * string, and printed as major.minor.revision.
 */
package search.struct;

import java.io.Serializable;
import java.util.StringTokenizer;

public class SOFTWARE_VERSION implements Serializable {

    public String version_type = null;
    public int version_major = 0;
    public int version_minor = 0;
    public int version_revision = 0;
    public int version_built = 0;

    public SOFTWARE_VERSION(String version_type,
            int version_major,
            int version_minor,
            int version_revision,
            int version_built) {

        this.version_type = version_type;
        this.version_major = version_major;
        this.version_minor = version_minor;
        this.version_revision = version_revision;
        this.version_built = version_built;
    }

    /**
     * Parses the text before the first '?' as dot-separated tokens in the order type, major,
     * minor, revision, build. Extra tokens are ignored and missing ones leave 0. The string must
     * contain '?', since indexOf -1 makes substring throw, and tokens 2 to 5 must be integers.
     * Example: RELEASE.2.1.0.15?x gives type RELEASE and parts 2, 1, 0, 15.
     */
    public SOFTWARE_VERSION(String update) {

        int qmpos = update.indexOf("?");

        String versionstr = update.substring(0, qmpos);

        StringTokenizer tokens = new StringTokenizer(versionstr, ".");
        String token = null;

        int k = 0;
        while (tokens.hasMoreTokens()) {
            token = tokens.nextToken();
            switch (++k) {
                case 1:
                    version_type = token;
                    break;
                case 2:
                    version_major = Integer.parseInt(token);
                    break;
                case 3:
                    version_minor = Integer.parseInt(token);
                    break;
                case 4:
                    version_revision = Integer.parseInt(token);
                    break;
                case 5:
                    version_built = Integer.parseInt(token);
                    break;
            }
        }

    }

    @Override
    public String toString() {
        // RELEASE, matched ignoring case, prints without the type label, so 2.1.0 rather than
        // 2.1.0 (BETA). The build number is never printed, and version_type must be non-null.
        if (0 == version_type.compareToIgnoreCase("RELEASE")) {
            return version_major + "." + version_minor + "." + version_revision;
        } else {
            return version_major + "." + version_minor + "." + version_revision
                    + " (" + version_type + ")";
        }
    }
}
