/*
 * Builds a one-record list describing this app's package and hands it to PackageUploader,
 * returning the upload's result.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PackageSubmitter {

    public static boolean submitPackage(
            Context context,
            String fromType,
            AutoPkgIdResponse autoPkgIdResponse
    ) {
        List<PackageRecord> packageList = new ArrayList<>();
        String pkg = context.getPackageName();
        // Without a response, the record carries only the package name and fromType. Otherwise it
        // also takes the package id, app id, version, channel and extra from the response, with
        // null in the sixth position.
        if (autoPkgIdResponse == null) {
            packageList.add(new PackageRecord(pkg, fromType));
        } else {
            packageList.add(new PackageRecord(
                    autoPkgIdResponse.getPkgId(),
                    pkg,
                    autoPkgIdResponse.getAppId(),
                    autoPkgIdResponse.getVersion(),
                    fromType,
                    null,
                    autoPkgIdResponse.getChannel(),
                    autoPkgIdResponse.getExtra()
            ));
        }
        return PackageUploader.upload(context, packageList);
    }
}
