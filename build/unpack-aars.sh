#!/usr/bin/env bash
# Runs at generate-sources: copies the sources to build (less the old files the README names),
# unpacks each AAR's classes onto the class path, and makes R and the resource apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/src-main
cp -r src/main/java $T/src-main
for f in core/config/ConfigUtils.kt core/utils/PreferenceHelper.kt core/painter/IPainter.kt \
         core/painter/IPainterManager.kt core/complication/ComplicationsPainter.kt core/utils/TimeCounter.kt; do
  rm "$T/src-main/ch/belvavio/$f"
done

mkdir -p $T/classes $T/test-classes $T/aar-res
if [ ! -f $T/classes/.aars-unpacked ] || [ pom.xml -nt $T/classes/.aars-unpacked ]; then
  rm -rf $T/aar-res/*
  for scope in main test; do
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for aar in $T/aars/$scope/*.aar; do
      name=$(basename "$aar" .aar)
      tmp=$T/aar-res/$name
      mkdir -p "$tmp"
      unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$tmp" 2>/dev/null || true
      for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' -d $out 2>/dev/null; fi
      done
      rm -rf "$tmp"/classes.jar "$tmp"/libs
      # aapt v1 does not read <id name=.../> in values.
      if [ -d "$tmp/res" ]; then
        grep -rl '<id name=' "$tmp/res" | xargs -r sed -i 's|<id name=\("[^"]*"\)[^/]*/>|<item type="id" name=\1/>|g' || true
      fi
    done
  done
  touch $T/classes/.aars-unpacked
fi

resdirs=() ; packages=ch.belvavio.core
for d in $T/aar-res/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resdirs+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
rm -rf $T/generated-r && mkdir -p $T/generated-r
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 26 --target-sdk-version 33 \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK -S src/main/res "${resdirs[@]}" -A src/main/assets \
  --extra-packages "$packages" -J $T/generated-r -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/generated-r -name R.java)

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ch.belvavio.toggle
PROPS
