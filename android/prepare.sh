#!/usr/bin/env bash
# Prepares what Maven can't do for an Android build: copies the AARs named in android/pom.xml,
# merges their classes into target/android/android-libs.jar (the main build's class path), and links the
# app's resources with theirs by Debian's aapt into target/android/resources.ap_ and the R classes
# (target/generated-sources/r), one R for every package that the code and the AARs use.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
rm -rf target/src-main
if [ -f $out/android-libs.jar ] && [ $out/android-libs.jar -nt android/pom.xml ]; then
  libs_ready=1
else
  libs_ready=0
fi
if [ $libs_ready = 0 ]; then
  rm -rf $out/deps $out/aar $out/merged
  mvn -q -f android/pom.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$out/deps"
  mkdir -p $out/aar $out/merged
  for f in $out/deps/*; do
    name=$(basename "$f"); name=${name%.*}
    if [[ $f == *.aar ]]; then
      mkdir -p $out/aar/$name && unzip -qo "$f" -d $out/aar/$name
      [ -f $out/aar/$name/classes.jar ] && unzip -qo $out/aar/$name/classes.jar -d $out/merged
      for j in $out/aar/$name/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out/merged; done
    else
      unzip -qo "$f" -d $out/merged
    fi
  done
  # Debian's aapt knows <item type="id"> but not the newer <id> tag.
  find $out/aar -path '*/res/values*/*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +
  rm -f $out/merged/META-INF/MANIFEST.MF $out/merged/META-INF/*.SF $out/merged/META-INF/*.RSA $out/merged/META-INF/*.DSA
  (cd $out/merged && jar cf ../android-libs.jar .)
fi
# Resources: the app's first, then each AAR's (old support libraries bring classes only).
res_args=(-S src/main/res)
pkgs=(com.quararen.audioliving com.quararen.base com.quararen.living com.quararen.user com.elnoren.gift)
for d in $out/aar/*/; do
  [[ $(basename "$d") == support-* ]] && continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/generated-sources/r -F $out/resources.ap_
# Robolectric finds the manifest and the linked resources through this file on the test class path.
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.tongzhuo.voice
PROPS
