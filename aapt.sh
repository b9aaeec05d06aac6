#!/bin/sh
# Unpacks the AARs that Maven copied, puts their classes in target/classes and makes R and
# target/res.apk from src/main/res and the AARs' resources with Debian's aapt.
set -e
cd target
res="-S ../src/main/res"
pkgs=""
for aar in aar/*.aar; do
	dir=${aar%.aar}
	unzip -qo "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
	[ -d "$dir/res" ] && res="$res -S $dir/res"
	pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
mkdir -p gen
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M ../src/main/AndroidManifest.xml \
	$res -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk
