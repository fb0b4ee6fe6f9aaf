#!/usr/bin/env bash
# Fetches the Android libraries that come as AARs (build/android-libraries.xml), unpacks them,
# joins their classes into target/android/aar-classes.jar (pom.xml puts it on the class path) and
# lists their res/ folders and R packages for build/resources.sh. Runs again only when the list
# changes.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
stamp=$out/prepared.sha
sum=$(sha1sum build/android-libraries.xml build/prepare.sh | sha1sum | cut -d' ' -f1)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$sum" ] && [ -f $out/aar-classes.jar ]; then exit 0; fi
rm -rf $out && mkdir -p $out/aars $out/unpacked $out/classes
mvn -B -q -f build/android-libraries.xml dependency:copy-dependencies \
    -DoutputDirectory="$PWD/$out/aars" -Dmdep.useRepositoryLayout=false
: > $out/res-dirs.txt
: > $out/packages.txt
for aar in $out/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/unpacked/$name
  mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d $out/classes; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt reads <item type="id"> but not the short <id> form some libraries use.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    echo "$PWD/$dir/res" >> $out/res-dirs.txt
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> $out/packages.txt
  fi
done
rm -f $out/classes/META-INF/MANIFEST.MF $out/classes/META-INF/*.SF $out/classes/META-INF/*.RSA
(cd $out/classes && jar cf ../aar-classes.jar .)
rm -rf $out/classes
echo "$sum" > "$stamp"
