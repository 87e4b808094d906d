# Unzips every AAR into target/aar, compiles the resources with Debian's aapt (R for the app and each
# library) and writes the class paths as properties for kotlin-maven-plugin and surefire.
# Arguments: local repository, main AARs, all AARs, compile class path, test class path.
set -e
AAR=$PWD/target/aar FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $AAR
[ -f $FRAMEWORK ] && which aapt unzip || { apt-get update; apt-get install -y aapt android-framework-res unzip; }
IFS=\;
for f in $3; do mkdir -p $AAR/$f; unzip -q $1/$f -d $AAR/$f; done
main=$4; for f in $2; do main=$main:$AAR/$f/classes.jar; done
unset IFS
sed -Ei 's|<id (name="[^"]*") */>|<item \1 type="id"/>|g' $(grep -rlI '<id ' $AAR)
aapt package -x -M src/aapt-shim/AndroidManifest.xml -S src/aapt-shim/res -F $AAR/shim.apk
aapt package -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK -I $AAR/shim.apk -S src/main/res \
  $(find $AAR -path '*.aar/res' -printf ' -S %p') -J $AAR -F $AAR/r.apk \
  --extra-packages $(grep -hoP 'package="\K[^"]+' $(find $AAR -name R.txt -size +0 -printf '%h/AndroidManifest.xml ') | paste -sd:) \
  2>$AAR/errors || exec grep -v ResourceType $AAR/errors >&2
javac -d target/classes $(find $AAR -name R.java)
echo "mainClasspath=$main
testClasspath=$5:$(find $AAR -name classes.jar -o -path '*/libs/*' | paste -sd:)
maven.test.additionalClasspath=\${testClasspath}" | tr : , >$AAR/p
