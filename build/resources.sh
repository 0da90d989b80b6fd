#!/bin/bash
# Packages the Android resources with aapt for the Maven build (generate-sources phase):
# unpacks each aar that the build copied to target/aars (its classes.jar into target/classes, its res/
# into the aapt run with its package among the extra packages), pins the ids that the committed
# R files give (build/PublicXml.java), and writes R.java for the app and its extra packages and
# target/eyu.ap_, the resource file that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
J=src/main/java
rm -rf $T/aar-res $T/res $T/generated-sources/r
mkdir -p $T/classes $T/aar-res $T/res $T/generated-sources/r
RES=(-S $T/res)
EXTRA=com.cylalix.eduCloud:com.cylalix.eschoolbag.teachercontroller:com.lanterel.analytics
for aar in $T/aars/*.aar; do
    d=$T/aar-res/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true
    if [ -f "$d/classes.jar" ]; then
        unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES+=(-S "$d/res")
        EXTRA="$EXTRA:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
# Robolectric's own aars (androidx.test) go onto the test class path only.
mkdir -p $T/test-classes
for aar in $T/test-aars/*.aar; do
    unzip -p "$aar" classes.jar > $T/test-aar.jar
    unzip -q -o $T/test-aar.jar -d $T/test-classes -x 'META-INF/*' 2>/dev/null || true
done
rm -f $T/test-aar.jar
cp -r src/main/res/. $T/res/
mkdir -p $T/res/values
java build/PublicXml.java $T/res $J/net/cylalix/app/eyu/R.java $J/com/cylalix/eduCloud/R.java \
    $J/com/cylalix/eschoolbag/teachercontroller/R.java $J/com/lanterel/analytics/R.java > $T/public.xml
mv $T/public.xml $T/res/values/public.xml
ASSETS=()
if [ -d src/main/assets ]; then
    ASSETS=(-A src/main/assets)
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$EXTRA" -F $T/eyu.ap_
