#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the served AARs (Maven puts none on a class path) and runs Debian's aapt
# over the app's and the AARs' resources, writing R, the resource apk and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
packages=android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:android.support.customtabs:android.support.v7.cardview:cn.pedant.SweetAlert:com.pnikosis.materialishprogress:com.facebook.common:com.facebook.login:com.romainpiel.shimmer:com.wdullaer.materialdatetimepicker:me.relex.circleindicator
rm -rf $t/aar $t/assets $t/generated-sources/r
mkdir -p $t/aar $t/assets $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  unzip -qo "$aar" -d "$dir"
  out=$t/classes
  case $name in androidx.test.*) out=$t/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
  done
  if [ $out = $t/classes ]; then
    if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." $t/assets/; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages $packages -J $t/generated-sources/r -F $t/resources.ap_ \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -A $t/assets "${res[@]}"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.raltalin.android.reminder
PROPS
