#!/bin/bash
# Runs a command where the phone's device paths are writable folders of its own: in a private
# mount namespace, with an empty tmpfs over /sys/devices/virtual, /sys/class, /sys/module, /data
# and /system, and a writable layer over /etc that holds the device's files of src/main/etc (gps.conf).
# The mounts vanish when the command ends. Needs root.
set -e
if [ "$1" != "--inside" ]; then
    exec unshare -m "$0" --inside "$@"
fi
shift
mkdir -p /data /system
for dir in /sys/devices/virtual /sys/class /sys/module /data /system; do
    mount -t tmpfs none "$dir"
done
layer=$(mktemp -d)
mount -t tmpfs none "$layer" && mkdir "$layer/u" "$layer/w"
mount -t overlay overlay -o "lowerdir=/etc,upperdir=$layer/u,workdir=$layer/w" /etc
umount -l "$layer" && rmdir "$layer"
cp -r "$(dirname "$0")/src/main/etc/." /etc/
exec "$@"
