#!/bin/bash
# Build step (exec-maven-plugin, generate-sources): AAR classes onto the class path, then Android resources through
# Debian's aapt (apt-get install aapt android-framework-res) into R.java, target/resources.ap_ and Robolectric's test_config.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target; B=$PWD/build
FRES=/usr/share/android-framework-res/framework-res.apk
AJAR=$(tr ':' '\n' < $T/classpath.txt | grep /android-all- | head -1)
mkdir -p $T/classes $T/test-classes
# 1. Each AAR once: classes.jar (+ libs/*.jar) into the class dir, res/ rewritten for aapt v1, the manifest's package.
unpack() { # $1 = aar file, $2 = class dir (markers: one in the class dir, one beside the res)
  local n; n=$(basename "$1" .aar); local d=$T/aar/$n m="$2/META-INF/aar/$n"
  if [ ! -f $m ]; then
    local x; x=$(mktemp -d); (cd $x && unzip -qo "$1" 'classes.jar' 'libs/*.jar' 2>/dev/null || true)
    for j in $x/classes.jar $x/libs/*.jar; do [ -f "$j" ] && (cd "$2" && jar xf "$j"); done
    rm -rf $x "$2/META-INF/MANIFEST.MF"; mkdir -p "$2/META-INF/aar"; touch $m
  fi
  [ -f $d/.done ] && return 0
  rm -rf $d; mkdir -p $d; (cd $d && unzip -qo "$1" 'res/*' AndroidManifest.xml 2>/dev/null || true)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    python3 $B/aar_res.py $d/res $d/res-aapt1
    sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1 > $d/package
  fi
  touch $d/.done
}
for a in $T/aar/files-main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aar/files-test/*.aar; do unpack "$a" $T/test-classes; done
# 2. The framework supplement (API-35 names that Debian's API-29 framework-res lacks), once.
[ -f $T/framework-extra.apk ] || {
  python3 $B/framework_extra.py "$AJAR" $FRES $T/framework-extra
  aapt package -f -x -M $T/framework-extra/AndroidManifest.xml -S $T/framework-extra/res -F $T/framework-extra.apk > $T/aapt-fx.log 2>&1 || { cat $T/aapt-fx.log; exit 1; }
}
# 3. The app's resources + the libraries' as overlays -> R for the app package and every extra package.
LIBS=(); PKGS="com.dorvano.client:com.dorvano.roots:com.swmansion.worklets:common"
for a in $T/aar/files-main/*.aar; do
  l=$T/aar/$(basename $a .aar)
  [ -d $l/res-aapt1 ] && [ -f $l/package ] || continue
  LIBS+=(-S $l/res-aapt1); PKGS="$PKGS:$(cat $l/package)"
done
# the app's res gets the same rewrite (aapt2-style forward @id/ references)
RES=(); [ -d src/main/res ] && { python3 $B/aar_res.py src/main/res $T/res-app; RES=(-S $T/res-app); }
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" "${LIBS[@]}" \
  -I $T/framework-extra.apk -I $FRES -J $T/generated-sources/r --extra-packages "$PKGS" "${ASSETS[@]}" \
  -F $T/resources.ap_ > $T/aapt.log 2>&1 || { grep -v -e 'ResourceType W' -e ANDROID_AAPT_IGNORE $T/aapt.log | tail -60; exit 1; }
# 4. Robolectric's test config (read from the test class path).
mkdir -p $T/generated-test-resources/aapt/com/android/tools
cat > $T/generated-test-resources/aapt/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.dorvano.client.glasses
EOT
# 5. The compile class path as one string (for compile checks outside Maven).
echo "$(cat $T/classpath.txt):$T/classes" > $T/check-classpath.txt
