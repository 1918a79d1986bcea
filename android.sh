#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied every AAR,
# transitively, to target/aar/<scope>/. It
#  1. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes, or target/test-classes
#     for test-scope AARs, so javac, kotlinc and surefire see them;
#  2. merges the app's res/ with every AAR's res/ in one aapt v1 run: R.java for the app and for
#     each library package (target/generated-sources/r) and the resource APK target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, where Robolectric finds APK and manifest.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=$PWD/target
list=$(cd "$T/aar" && ls -- */*.aar)
# another set of AARs than last time: drop the library classes unpacked then
if [[ -f $T/aar.list && $(<"$T/aar.list") != "$list" ]]; then rm -rf "$T/classes" "$T/test-classes"; fi
echo "$list" > "$T/aar.list"
rm -rf "$T/aarx" "$T/generated-sources/r"
mkdir -p "$T/aarx" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for aar in "$T"/aar/*/*.aar; do
  d=$T/aarx/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  out=$T/classes; [[ $aar == */aar/test/* ]] && out=$T/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -q -o "$j" -d "$out"; done
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [[ -n $(ls -A "$d/res" 2>/dev/null) ]]; then
    values=("$d"/res/values*/*.xml)
    # aapt v1 lacks AAPT2's <id name="x"/> shorthand
    if ((${#values[@]})); then sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "${values[@]}"; fi
    res+=(-S "$d/res"); pkgs+=("$pkg")
  elif [[ -f $d/classes.jar && $(unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\\$") != 0 ]]; then
    pkgs+=("$pkg")  # no res/ of its own, but its code uses its R (resources of its dependencies)
  fi
done
rm -rf "$T/classes/module-info.class" "$T/classes/META-INF/versions" "$T/test-classes/module-info.class"
rm -rf "$T/aar"  # copy-dependencies refills it on the next build, so no stale AAR lingers
assets=(); [[ -d src/main/assets ]] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
rm "$T/generated-sources/r/com/sysato/R.java"  # the app's R is src/main/java/com/sysato/R.java, pinned by res/values/public.xml
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.sysato
PROPS
