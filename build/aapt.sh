# Makes R.java (for the app and the library packages that read their own R) and the resources
# apk that Robolectric loads. Arguments: framework-res.apk, aar dir, R dir, resources apk.
set -e
res="-S src/main/res"
for dir in "$2"/*/res; do
    [ -d "$dir" ] && res="$res -S $dir"
done
aapt package -f -m --auto-add-overlay -I "$1" -M src/main/AndroidManifest.xml $res -J "$3" -F "$4" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
