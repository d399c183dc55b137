#!/bin/bash
# Fetches Compose and AndroidX with coursier (class path $1) and unpacks them into target/classes, packages
# the app's resources with theirs into target/androidx/app.apk, and compiles their R classes with its ids.
set -e
out=target/androidx classes=target/classes
rm -rf $out $classes/META-INF/services
mkdir -p $out/gen $classes/META-INF/services
res=() pkgs=()
files=$(java -cp "$1" coursier.cli.Coursier fetch -q -A aar -A jar --reconciliation '*:*:relaxed' \
    -E 'org.jetbrains.kotlin:*' -E androidx.collection:collection -E androidx.collection:collection-ktx \
    androidx.compose.material3:material3-android:1.3.1 androidx.activity:activity-compose:1.9.3 \
    org.jetbrains.kotlinx:kotlinx-coroutines-android:1.8.1 androidx.compose.ui:ui-test-junit4-android:1.7.6)
for f in $files; do
    jar=$f
    if [[ $f == *.aar ]]; then
        d=$out/$(basename $f .aar)
        unzip -qqo $f classes.jar 'res/*' R.txt AndroidManifest.xml -d $d 2>/dev/null || [ $? = 11 ]
        jar=$d/classes.jar
        [ -d $d/res ] && res+=(-S $d/res)
        [ -s $d/R.txt ] && pkgs+=($(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2))
    fi
    [ -f $jar ] || continue
    unzip -qqo $jar -x 'META-INF/services/*' META-INF/MANIFEST.MF -d $classes 2>/dev/null
    for s in $(unzip -Z1 $jar 'META-INF/services/?*' 2>/dev/null); do
        unzip -p $jar $s >> $classes/$s && echo >> $classes/$s
    done
done
# aapt 10 knows neither <id> tags nor android:lStar.
find $out -path '*/res/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F $out/app.apk -J $out/gen \
    --extra-packages $(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
javac -nowarn -d $classes $(find $out/gen -name R.java ! -path '*/dev/lorririx/*')
