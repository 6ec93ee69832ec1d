#!/usr/bin/env bash
# Called by Maven (pom.xml) with the resolved AARs, ':'-separated. Unpacks each AAR, puts its classes
# into target/classes, links the app's resources with theirs through aapt (R for the app and for each
# AAR package, and target/app.ap_, the resource package that Robolectric loads) and compiles the Rs.
set -euo pipefail
aars=target/aars gen=target/generated-sources/r classes=target/classes
rm -rf "$aars" "$gen"
mkdir -p "$aars" "$gen" "$classes"
res=(-S src/main/res) packages=()
for aar in ${1//:/ }; do
    dir=$aars/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$classes"
    [ -d "$dir/res" ] || continue
    # aapt 1 reads ids only as <item type="id" name="x"/>.
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/app.ap_
javac -nowarn -d "$classes" $(find "$gen" -name R.java)
