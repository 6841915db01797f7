#!/bin/bash
# Build step run by maven-antrun-plugin at generate-sources: unpacks the AARs and the apklib that
# maven-dependency-plugin copied into target/aars, puts their classes into target/classes, and runs
# Debian's aapt to make R (for the app and every library package with resources) and resources.ap_.
set -e
base=$1; target=$2
aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
resdirs=(); pkgs=()
for f in "$aars"/*.aar "$aars"/*.apklib; do
  [ -e "$f" ] || continue
  d=${f%.*}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    jars=("$d"/classes.jar); [[ $f == *.aar ]] && jars+=("$d"/libs/*.jar)
    for j in "${jars[@]}"; do
      # exit code 11: the jar holds nothing but META-INF
      [ -f "$j" ] && { unzip -q -o "$j" -d "$target/classes" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    # viewpagerindicator: a private method clashes with LinearLayout's public one on newer SDKs
    ic=$(find "$d" -name IcsLinearLayout.java)
    [ -n "$ic" ] && sed -i 's/private boolean hasDividerBeforeChildAt/public boolean hasDividerBeforeChildAt/' "$ic"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    resdirs+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
# Robolectric reads the app's assets from resources.ap_.
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# The deep-link scheme is the one DiyThemeApplyActivity's code compares with: taken from there, not repeated.
scheme=$(sed -n 's/.*"\([^"]*\)"\.equals(intent\.getScheme()).*/\1/p' \
  "$base/src/main/java/app/wd/launcher/widgetdiy/DiyThemeApplyActivity.java" | head -1)
sed "s/@LINK_SCHEME@/$scheme/" "$base/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$target/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$target/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=app.wd.launcher
P
