#!/usr/bin/env bash
# Packages every resource that R.java names, at the id that R.java gives it, into target/greedygame.apk.
# Arguments: the android-all jar, androidx.test:monitor's AAR, then the Play services AARs.
set -euo pipefail
android_all=$1 monitor=$2
shift 2
rm -rf target/aar target/public
mkdir -p target/public/values target/aar
unzip -oq "$monitor" classes.jar -d target/monitor
aar_res=()
for aar in "$@"; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -oq "$aar" 'res/*' -d "$dir"
    aar_res+=(-S "$dir/res")
done
# One <public> a constant of R.java, styleable aside; a style's name has '.' where R has '_'.
awk '
BEGIN { print "<resources>" }
match($0, /class [a-z]+ /) { type = substr($0, RSTART + 6, RLENGTH - 7) }
type != "styleable" && match($0, /int +[A-Za-z_]+ *= *0x[0-9a-f]+/) {
    split(substr($0, RSTART, RLENGTH), part, / *= *| +/)
    name = part[2]
    if (type == "style") gsub(/_/, ".", name)
    printf "<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, part[3]
}
END { print "</resources>" }
' src/main/java/com/greedygame/android/R.java > target/public/values/public.xml
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$android_all" \
    -S target/public -S src/main/res -S stubs/res "${aar_res[@]}" -F target/greedygame.apk
